/*
 * Holds a calendar date as three ints bound by Jackson to the "Year", "Month" and "Day" keys, with
 * 1900-1-1 as the default, and exposes them through the generic IntAccessor slots. The setters
 * store any int without range checks, so a value such as month 13 is kept as given.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.IntAccessor;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DateSettings implements IntAccessor {

	@JsonProperty("Year")
	private int year = 1900;
	@JsonProperty("Month")
	private int month = 1;
	@JsonProperty("Day")
	private int day = 1;

	/**
	 * Jackson calls this no-argument creator and then sets only the keys present in the JSON, so a
	 * missing key keeps its field default.
	 */
	@JsonCreator
	public DateSettings(){

	}

	@Override
	public int getFirstValue() {
		return year;
	}

	@Override
	public void setFirstValue(int year) {
		this.year = year;
	}

	@Override
	public int getThirdValue() {
		return month;
	}

	@Override
	public void setThirdValue(int month) {
		this.month = month;
	}

	@Override
	public int getSecondValue() {
		return day;
	}

	@Override
	public void setSecondValue(int day) {
		this.day = day;
	}

	@Override
	public boolean equals(Object o){
		if(this == o)
			return true;

		if(!(o instanceof DateSettings))
			return false;

		DateSettings o1 = (DateSettings) o;

		// Compares through the accessors. First is year, second is day, third is month, as the
		// personal information and ICE screens read them.
		return (year == o1.getFirstValue() && day == o1.getSecondValue() && month == o1.getThirdValue());
	}

	@Override
	public String toString(){
		// Builds the text without zero padding, so the defaults give "1900-1-1" rather than
		// "1900-01-01".
		return year + "-" + month + "-" + day;
	}
}

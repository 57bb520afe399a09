/*
 * Jackson-mapped Couch document holding five SMS and call counters for one user, stored under the
 * spaced JSON keys shown. Its id is built only from the model type, the subtype and the user
 * database, so every new instance for the same user database carries the same id and can be used
 * to look up the stored copy.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.device.statistics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Keys in a stored document that match no field are skipped on read instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneStatisticsDocument extends ScCouchDocument
{
	@JsonProperty("SMS Sent")
	private int smsSent;

	@JsonProperty("SMS Received")
	private int smsReceived;

	@JsonProperty("Calls Answered")
	private int callsAnswered;

	@JsonProperty("Calls Missed")
	private int callsMissed;

	@JsonProperty("Calls Made")
	private int callsMade;

	/**
	 * Field initializers run after super() returns, so the subtype is already set when the
	 * constructor body runs.
	 */
	@JsonProperty("subtype")
	private String subtype = DatabaseModelType.PHONE_STATISTICS.getSubtype();

	public PhoneStatisticsDocument()
	{
		super(DatabaseModelType.PHONE_STATISTICS.getType());
		// Counters start at zero, so a freshly created document reports no activity until events
		// are counted.
		this.smsSent = 0;
		this.smsReceived = 0;
		this.callsAnswered = 0;
		this.callsMissed = 0;
		this.callsMade = 0;

		// Example: with type T, subtype S and user database U the id is "T_S_U", which is the same
		// for every instance built for U.
		this.setId(DatabaseModelType.PHONE_STATISTICS.getType() + "_" + DatabaseModelType.PHONE_STATISTICS.getSubtype() + "_" +
				this.getUserDatabase());

		// The document carries no Android id and is marked shared before any save.
		this.setAndroidId(null);
		setShared(true);
	}

	public int getSmsSent()
	{
		return smsSent;
	}

	public void setSmsSent(int smsSent)
	{
		this.smsSent = smsSent;
	}

	public int getSmsReceived()
	{
		return smsReceived;
	}

	public void setSmsReceived(int smsReceived)
	{
		this.smsReceived = smsReceived;
	}

	public int getCallsAnswered()
	{
		return callsAnswered;
	}

	public void setCallsAnswered(int callsAnswered)
	{
		this.callsAnswered = callsAnswered;
	}

	public int getCallsMissed()
	{
		return callsMissed;
	}

	public void setCallsMissed(int callsMissed)
	{
		this.callsMissed = callsMissed;
	}

	public int getCallsMade()
	{
		return callsMade;
	}

	public void setCallsMade(int callsMade)
	{
		this.callsMade = callsMade;
	}

	@Override
	public String getSubtype()
	{
		return subtype;
	}

	public void setSubtype(String subtype)
	{
		this.subtype = subtype;
	}
}

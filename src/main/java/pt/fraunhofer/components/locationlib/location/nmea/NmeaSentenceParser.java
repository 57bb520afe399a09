/*
 * Splits one comma-separated NMEA sentence into fields and, for GPGGA and GPGSA sentences, updates
 * the stored fix quality, fix type, PDOP and HDOP, which the getters then expose. Values persist
 * between calls, and a missing, empty or unparsable field leaves the previous value in place. HDOP
 * is written by both sentence kinds, so it reflects whichever came last.
 */
package pt.fraunhofer.components.locationlib.location.nmea;

public class NmeaSentenceParser {
	static final String TAG = "d";

	int fixQuality = 0;
	int fixType = 1;
	double pdop = 5.0;
	double hdop = 5.0;

	String[] fields;

	private String getSentenceType() {
		// A sentence with no comma has one field and yields an empty type, which parse rejects;
		// for "$GPGSA,A,3" the type is "GPGSA".
		if (fields.length > 1) {
			return fields[0].replace("$", "");
		} else {
			return "";
		}
	}

	public double getPdop() {
		return pdop;
	}

	public int getFixQuality() {
		return fixQuality;
	}

	public int getFixType() {
		return fixType;
	}

	public double getHdop() {
		return hdop;
	}

	private void parseGgaSentence() {
		// In a GGA sentence field 6 is the fix quality and field 8 the HDOP.
		fixQuality = parseInt(6, fixQuality);
		hdop = parseDouble(8, hdop);
	}

	 private void parseGsaSentence() {
		// In a GSA sentence field 2 is the fix type, field 15 the PDOP and field 16 the HDOP.
		fixType = parseInt(2, fixType);
		pdop = parseDouble(15, pdop);
		hdop = parseDouble(16, hdop);
	}

	public boolean parse(String sentence) {
		if (sentence == null)
			throw new IllegalArgumentException("Null argument");

		fields = sentence.split(",");

		// split drops trailing empty strings, so input made only of commas, such as ",,,", gives
		// no fields at all.
		if (fields.length == 0) {
			throw new IllegalArgumentException("Invalid NMEA sentence");
		}

		String sentenceType = getSentenceType();

		switch (sentenceType) {
			case "GPGGA":
				parseGgaSentence();
				break;

			case "GPGSA":
				parseGsaSentence();
				break;

			// Any other type, including the same sentences from other talkers, leaves all values
			// untouched and returns false.
			default:
				return false;
		}

		return true;
	}

	/**
	 * An index past the end of a shortened sentence is caught and the default returned, as is a
	 * field that fails to parse.
	 */
	private double parseDouble(int fieldNumber, double defaultValue) {
		try {

			if (!fields[fieldNumber].equals("")) {
				return Double.parseDouble(fields[fieldNumber]);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return defaultValue;
	}

	private int parseInt(int fieldNumber, int defaultValue) {
		try {

			if (!fields[fieldNumber].equals("")) {
				return Integer.parseInt(fields[fieldNumber]);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return defaultValue;
	}
}

/*
 * Holds one snapshot of GPS receiver status taken from NMEA data: fix quality, fix type, position
 * and horizontal dilution of precision, and the time it was read. The defaults describe an
 * unusable fix, so a fresh instance reports neither a valid fix nor reliability until its setters
 * are called. The copy constructor lets a stored snapshot be handed out as a separate instance.
 * equals and hashCode compare every field, timestamp included.
 */
package pt.fraunhofer.components.locationlib.location.nmea;

public class NmeaFix {
	int fixQuality = 0;
	int fixType = 1;
	double dop = 5.0;
	double hdop = 5.0;

	/**
	 * -1 marks a snapshot whose time was never set.
	 */
	long timestamp = -1;

	public NmeaFix() {

	}

	public NmeaFix(NmeaFix fix) {
		setFixQuality(fix.getFixQuality());
		setFixType(fix.getFixType());
		setDop(fix.getDop());
		setHdop(fix.getHdop());
		setTimestamp(fix.getTimestamp());
	}

	public int getFixQuality() {
		return fixQuality;
	}

	public void setFixQuality(int fixQuality) {
		this.fixQuality = fixQuality;
	}

	public int getFixType() {
		return fixType;
	}

	public void setFixType(int fixType) {
		this.fixType = fixType;
	}

	public double getDop() {
		return dop;
	}

	public void setDop(double dop) {
		this.dop = dop;
	}

	public double getHdop() {
		return hdop;
	}

	public void setHdop(double hdop) {
		this.hdop = hdop;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Strictly below 5.0, so the default HDOP of exactly 5.0 counts as unreliable, as does NaN.
	 */
	public boolean isReliable() {
		return hdop < 5.0;
	}

	public boolean isFixValid() {
		// Both conditions must hold: quality 1 with type 1 (no fix) is still invalid.
		return (fixQuality != 0) && (fixType != 1);
	}

	@Override
	public String toString() {
		// The timestamp is left out of the text, and unknown codes print as the fallback labels of
		// NmeaFixInfo.
		return "NMEA: " +
			   "Fix quality: " + NmeaFixInfo.describeFixQuality(fixQuality) + ";\n" +
			   " Fix type: " + NmeaFixInfo.describeFixType(fixType) + ";\n" +
			   " DOP: " + dop + ";" +
			   " HDOP: " + hdop + ";\n" +
			   " isReliable: " + isReliable() + ";";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NmeaFix nmeaFix = (NmeaFix) o;

		if (fixQuality != nmeaFix.fixQuality) return false;

		if (fixType != nmeaFix.fixType) return false;

		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
		// matches the bit-based hashing in hashCode.
		if (Double.compare(nmeaFix.dop, dop) != 0) return false;

		if (Double.compare(nmeaFix.hdop, hdop) != 0) return false;

		if (timestamp != nmeaFix.timestamp) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;

		result = fixQuality;

		result = 31 * result + fixType;

		temp = Double.doubleToLongBits(dop);
		result = 31 * result + (int) (temp ^ (temp >>> 32));

		temp = Double.doubleToLongBits(hdop);
		result = 31 * result + (int) (temp ^ (temp >>> 32));

		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));

		return result;
	}
}

/*
 * Wraps an Android Location and adds a second timestamp on the elapsed-realtime clock, an optional
 * reverse-geocoded address, a passive flag and, for the gps provider only, NMEA fix data. The
 * constructor finds the fix age from a corrected wall-clock time and places the fix on the
 * SystemClock.elapsedRealtime clock. setTime and setUtcTimeMs keep that value and the base class's
 * elapsed-realtime nanos in step. Comparison helpers rank fixes by that timestamp and by accuracy.
 * The Parcelable code writes the extra fields after the base Location in a fixed order.
 */
package pt.fraunhofer.components.locationlib.location.pojo;

import android.annotation.TargetApi;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.geocoding.WebGeocoder;
import pt.fraunhofer.components.locationlib.location.geocoding.callbacks.GeocodeCallback;
import pt.fraunhofer.components.locationlib.location.helpers.GeoMath;
import pt.fraunhofer.components.locationlib.location.nmea.NmeaFix;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * Extension of {@link Location} with new useful methods and parcelability.
 */
public class LocationFhp extends Location implements Parcelable {

    private static final String tag = "LocationFhp";

    long fixAgeMs;
    /**
     * Fix time in milliseconds on the SystemClock.elapsedRealtime clock rather than wall-clock
     * time; getElapsedRealtimeNanos derives from it.
     */
    long utcTimeMs;
    /**
     * Never null: setAddress maps null to an empty string, which hasAddress treats as no address.
     */
    private String address = "";
    private boolean passive = false;
    /**
     * NMEA fix data. Only kept for the `gps` provider.
     */
    private NmeaFix nmea;

    public LocationFhp(Location location) {
        super(location);

        // For most devices this is just getTime(); see getCorrectedTime for the adjusted case.
        long correctedTime = getCorrectedTime();

        // The absolute value makes a fix stamped in the future count as that far in the past. The
        // fix is then placed ageMs before SystemClock.elapsedRealtime(), e.g. elapsedRealtime
        // 100000 and age 2000 give utcTimeMs 98000.
        long ageMs = Math.abs(System.currentTimeMillis() - correctedTime);

        ScLog.logDebug(tag, "new LocationFhp (utc=" + correctedTime + "ms, age=" + ageMs + "ms)");

        // NMEA state is attached only to recent gps fixes (at most 5 s old) and only once
        // LocationSystem is initialized; it is looked up by the corrected fix time.
        if ("gps".equals(getProvider()) && ageMs <= 5000 && LocationSystem.isInitialized()) {
            setNmea(LocationSystem.getInstance().getNmeaListener().getNmeaState(correctedTime));
        }


        // Fix time on the elapsed-realtime clock
        setUtcTimeMs(SystemClock.elapsedRealtime() - ageMs);
    }

    public LocationFhp(Location location, boolean passive) {
        this(location);

        setPassive(passive);
    }

    @Override
    public void setTime(long time) {
        // Keeps the diff between the new time and our current representation in utc time
        long oldTime = this.getTime();
        // oldTime has to be read before super.setTime replaces it, so the same delta can be
        // applied to utcTimeMs; e.g. moving time from 1000 to 1500 adds 500 ms to utcTimeMs.
        super.setTime(time);
        this.setUtcTimeMs(this.getUtcTimeMs() + (time - oldTime));
    }

    public long getUtcTimeMs() {
        return utcTimeMs;
    }

    public void setUtcTimeMs(long utcTimeMs) {
        this.utcTimeMs = utcTimeMs;
        // Pushes utcTimeMs, converted to nanos by the overridden getter, into the base Location so
        // the base field follows utcTimeMs.
        setElapsedRealtimeNanos(getElapsedRealtimeNanos());
    }

    @Override
    public long getElapsedRealtimeNanos() {
        // Always derived from utcTimeMs, so whatever the base class stores is not what callers
        // read back.
        return getUtcTimeMs() * 1000000;
    }

    @Override
    @Deprecated
    @TargetApi(17)
    public void setElapsedRealtimeNanos(long timeNanos) {
        // The base setter exists only from API 17; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= 17) {
            super.setElapsedRealtimeNanos(timeNanos);
        }
    }

    /************
     * FORMATTING
     */

    private static final ThreadLocal<DateFormat> timeFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            // SimpleDateFormat instances are not thread-safe, so the ThreadLocal gives each thread
            // its own.
            return createDateFormat();
        }

        // Day/month and time only, with no year, in the default time zone.
        protected DateFormat createDateFormat() {
            return new SimpleDateFormat("dd/MM HH:mm:ss", Locale.US);
        }
    };

    public String formatTime() {
        DateFormat dateFormat = this.timeFormat.get();
        // Uses the wall-clock getTime(), not utcTimeMs, which is on the boot-relative clock.
        Date dateObj = new Date(this.getTime());

        return dateFormat.format(dateObj);
    }

    /**
     * True if this {@link LocationFhp} has no NMEA values or if the values are reliable.
     */
    public boolean isNmeaValid() {
        // Having no NMEA data counts as valid, so non-gps fixes pass this check.
        if (nmea == null) return true;
        return nmea.isReliable();
    }

    public void setNmea(NmeaFix nmea) {
        // Ignored for any other provider, so only gps fixes hold NMEA data through this setter.
        if (getProvider().equals("gps")) {
            this.nmea = nmea;
        }
    }

    public NmeaFix getNmea() {
        return getProvider().equals("gps") ? nmea : null;
    }

    public boolean hasNmea() {
        return getProvider().equals("gps") && nmea != null;
    }

    /*********
     * ADDRESS
     */

    public void setAddress(String address) {
        if (address == null) {
            this.address = "";
        } else {
            this.address = address;
        }
    }

    /**
     * Asynchronously requests an address for this Location. If the address is already known, it is passed to the
     * callback at once.
     *
     * @param callback callback with the address as argument
     */
    public void requestAddress(GeocodeCallback callback) {
        // When an address is already set, the callback runs synchronously on the caller's thread;
        // otherwise the lookup is handed to WebGeocoder.
        if (!this.hasAddress()) {
            WebGeocoder.reverseGeocodeAsync(this, callback);
        } else {
            callback.onResult(this.address);
        }
    }

    public String getAddress() {
        return this.address;
    }

    public boolean isPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /*******
     * UTILS
     */

    public long utcDiffMs(LocationFhp compareTo) {
        // Positive when this fix is newer than compareTo.
        return this.getUtcTimeMs() - compareTo.getUtcTimeMs();
    }

    public float accuracyDiff(LocationFhp compareTo) {
        // Positive when this fix is more accurate, since a smaller accuracy radius is better; e.g.
        // this at 10 m against 25 m gives 15.
        return compareTo.getAccuracy() - this.getAccuracy();
    }

    public boolean isOlderThan(LocationFhp compareTo) {
        return this.getUtcTimeMs() < compareTo.getUtcTimeMs();
    }

    /**
     * True if not older than the given {@link LocationFhp}, false otherwise. True also if both have the same time.
     */
    public boolean isNotOlderThan(LocationFhp compareTo) {
        return this.getUtcTimeMs() >= compareTo.getUtcTimeMs();
    }

    public boolean isOlderByOverASecond(LocationFhp compareTo) {
        // Strictly more than 1000 ms: a gap of exactly 1000 ms returns false.
        return compareTo.getUtcTimeMs() - this.getUtcTimeMs() > 1000;
    }

    public boolean isNewerThan(LocationFhp compareTo) {
        return this.getUtcTimeMs() > compareTo.getUtcTimeMs();
    }

    /**
     * This method should only be used to compare Location.
     */
    public boolean isMoreAccurateThan(LocationFhp compareTo) {
        return this.getAccuracy() < compareTo.getAccuracy();
    }

    public boolean isLessAccurateThan(LocationFhp compareTo) {
        return this.getAccuracy() > compareTo.getAccuracy();
    }

    /**
     * True if the given location is null or older, or lies within 1.3 times its accuracy from this one.
     */
    public boolean isBetterThan(LocationFhp newLocation) {
        // A newLocation with the same timestamp is not older, so it falls through to the distance
        // test.
        if (newLocation == null || newLocation.isOlderThan(this)) return true;

        float distance = (float) GeoMath.distanceBetween(this, newLocation);

        // E.g. a newLocation accuracy of 20 m gives a 26 m limit: a distance of 25 m returns true,
        // and 30 m returns false.
        return distance <= (newLocation.getAccuracy() * 1.3f);
    }

    public boolean hasAddress() {
        return !TextUtils.isEmpty(this.address);
    }

    /****
     * EQUALS and CO.
     */

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof LocationFhp)) return false;

        LocationFhp objLocation = ((LocationFhp) obj);

        // nmea is not compared, so two instances that differ only in NMEA data are equal.
        return objLocation.getProvider().equals(this.getProvider())
                && objLocation.getLatitude() == this.getLatitude()
                && objLocation.getLongitude() == this.getLongitude()
                && objLocation.getTime() == this.getTime()
                && objLocation.getUtcTimeMs() == this.getUtcTimeMs()
                && this.getAddress().equals(objLocation.getAddress())
                && objLocation.getAccuracy() == this.getAccuracy()
                && objLocation.isPassive() == this.isPassive();
    }

    @Override
    public int hashCode() {
        // Uses the fields of equals except provider; each long is folded by XOR of its two halves
        // and then combined with factor 31.
        long lat = Double.doubleToLongBits(this.getLatitude());
        long lon = Double.doubleToLongBits(this.getLongitude());
        int hashCode = 0;
        hashCode = 31 * hashCode + ((int) (lat ^ (lat >>> 32)));
        hashCode = 31 * hashCode + ((int) (lon ^ (lon >>> 32)));
        hashCode = 31 * hashCode + ((int) (this.getTime() ^ (this.getTime() >>> 32)));
        hashCode = 31 * hashCode + ((int) (this.utcTimeMs ^ (this.utcTimeMs >>> 32)));
        hashCode = 31 * hashCode + (this.address != null ? this.address.hashCode() : 0);
        hashCode = 31 * hashCode + Float.floatToIntBits(this.getAccuracy());
        hashCode = 31 * hashCode + (this.passive ? 1 : 0);

        return hashCode;
    }

    /**
     * Fix time, corrected for device models whose GPS fixes may report a time up to an hour behind.
     */
    public long getCorrectedTime() {
        // Only gps fixes from two specific device models are adjusted; every other fix returns
        // getTime() unchanged.
        if (this.getProvider().equals("gps")) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) &&
                    (model.equalsIgnoreCase("Vodafone 985N") || model.equalsIgnoreCase("ALCATEL ONE TOUCH 7041X"))) {

                long locationAgeMs = System.currentTimeMillis() - this.getTime();

                // A fix at least 55 minutes behind now is shifted forward by its age, capped at
                // one hour. E.g. a fix 58 min old gives getTime() + 58 min, and one 70 min old
                // gives getTime() + 60 min.
                if (locationAgeMs >= TimeUnit.MINUTES.toMillis(55)) {
                    return this.getTime() + Math.min(TimeUnit.HOURS.toMillis(1), locationAgeMs);
                }
            }
        }

        return this.getTime();
    }

    /**
     * Time passed since the corrected fix time of this location.
     */
    public long getAgeMs() {
        // Negative when the corrected fix time is ahead of the current wall clock.
        return System.currentTimeMillis() - getCorrectedTime();
    }

    @Override
    public String toString() {
        // The last segment is empty when there is no address, which leaves a trailing "; ".
        return this.getLatitude() + "," + this.getLongitude()
                + "; acc: " + this.getAccuracy()
                + "; prov: " + this.getProvider() + (this.isPassive() ? " (passive)" : "")
                + "; time: " + this.formatTime()
                + "; " + (TextUtils.isEmpty(this.getAddress()) ? "" : "address: " + this.getAddress());
    }

    /////////// Android start

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match createFromParcel exactly: base Location, fixAgeMs, utcTimeMs,
        // address, passive flag, NMEA flag, then the five NMEA values only when that flag is 1.
        super.writeToParcel(out, flags);
        out.writeLong(this.fixAgeMs);
        out.writeLong(this.utcTimeMs);
        out.writeString(this.address);
        out.writeInt(this.passive ? 1 : 0);
        out.writeInt(this.hasNmea() ? 1 : 0);
        if (this.hasNmea()) {
            out.writeInt(this.getNmea().getFixQuality());
            out.writeInt(this.getNmea().getFixType());
            out.writeDouble(this.getNmea().getDop());
            out.writeDouble(this.getNmea().getHdop());
            out.writeLong(this.getNmea().getTimestamp());
        }
    }

    public static final Parcelable.Creator<LocationFhp> CREATOR = new Parcelable.Creator<LocationFhp>() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public LocationFhp createFromParcel(Parcel in) {
            ScLog.logDebug(tag, "Creating LocationFhp from parcel.");

            Location deserializedLocation = Location.CREATOR.createFromParcel(in);

            // The constructor recomputes utcTimeMs from the current time and may attach fresh NMEA
            // state; the parcelled values below overwrite both.
            LocationFhp sugarLocation = new LocationFhp(deserializedLocation);

            sugarLocation.fixAgeMs = in.readLong();
            sugarLocation.utcTimeMs = in.readLong();
            sugarLocation.address = in.readString();
            sugarLocation.passive = in.readInt() == 1;
            // nmea is assigned directly here, bypassing the provider check in setNmea.
            if (in.readInt() == 1) {
                NmeaFix nmeaFix = new NmeaFix();
                nmeaFix.setFixQuality(in.readInt());
                nmeaFix.setFixType(in.readInt());
                nmeaFix.setDop(in.readDouble());
                nmeaFix.setHdop(in.readDouble());
                nmeaFix.setTimestamp(in.readLong());
                sugarLocation.nmea = nmeaFix;
            } else {
                sugarLocation.nmea = null;
            }

            return sugarLocation;
        }

        @Override
        public LocationFhp[] newArray(int i) {
            return new LocationFhp[i];
        }
    };

    /////////// Android end
}

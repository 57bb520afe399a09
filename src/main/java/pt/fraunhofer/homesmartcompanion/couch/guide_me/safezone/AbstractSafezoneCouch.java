/*
 * Base document for a safezone, holding the address, center coordinates, subtype, notification
 * settings and creator account name. Every safezone uses one id built from the safe-zone type and
 * the current sync URL, so there is one safezone document per sync URL. Subclasses set mSubType
 * and add their shape. The copy constructor fills the shared fields from a runtime Safezone.
 * equals and hashCode cover these fields, and subclasses extend both.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiNotificationSettings;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;

public abstract class AbstractSafezoneCouch extends ScCouchDocument {

    private static final String TAG = "AbstractSafezoneCouch";
    /**
     * Holds the same text as the JSON property name of mSubType.
     */
    public static final String SUB_TYPE = "subtype";

    @JsonProperty("Address")
    private String mAddress;

    @JsonProperty("Latitude")
    private double mLatitude;

    @JsonProperty("Longitude")
    private double mLongitude;

    @JsonProperty("subtype")
    protected String mSubType;

    /**
     * New instances start with notifications set to None, because the constructor is given false.
     */
    @JsonProperty("Notifications")
    private PoiNotificationSettings mNotificationSettings = new PoiNotificationSettings(false);

    /**
     * Evaluated each time an instance is created, including the no-arg path used when reading
     * JSON, before any stored value is applied.
     */
    @JsonProperty("Created By")
    private String mCreatedBy = GoogleAuthHelper.getAccountName(SmartCompanionApplication.getAppContext());



    public AbstractSafezoneCouch() {
    }

    public AbstractSafezoneCouch(Safezone safezone) {
        // Every safezone, circular or polygonal, gets the polygonal type. Only mSubType tells the
        // two shapes apart.
        setType(DatabaseModelType.POLYGONAL_SAFE_ZONE.getType());
        setId(getSafeZoneId());
        // Clears the Android id and marks the document as shared.
        setAndroidId(null);
        setShared(true);

        setAddress(safezone.getAddress());
        setLat(safezone.getLatitude());
        setLon(safezone.getLongitude());
        // Switches the default None to All when the runtime safezone has notifications enabled.
        setNotificationValue(safezone.isNotificationsEnabled());

    }

    @Override
    @JsonIgnore
    public String getSubtype() {
        return mSubType;
    }


    @JsonIgnore
    public String getAddress() {
        return mAddress;
    }

    @JsonIgnore
    public void setAddress(String address) {
        mAddress = address;
    }

    @JsonIgnore
    public static String getSafeZoneId() {
        // The id takes the form "<safe zone type>_<syncUrl>". A different sync URL yields a
        // different id, and every safezone under one URL shares it.
        return DatabaseModelType.SAFE_ZONE.getType() + "_" + CouchManager.getInstance().getSyncUrl();
    }

    @JsonIgnore
    public void setNotificationValue(boolean value) {
        mNotificationSettings.setNotificationOption(value);
    }

    @JsonIgnore
    public boolean getNotificationState() {
        // True only when the All flag is set. A check-in-only setting reports false.
        return mNotificationSettings.isAll();
    }

    @JsonIgnore
    public PoiNotificationSettings getNotificationSettings() {
        return mNotificationSettings;
    }

    @JsonIgnore
    public void setNotificationSettings(PoiNotificationSettings settings) {
        mNotificationSettings = settings;
    }

    @JsonIgnore
    public double getLat() {
        return mLatitude;
    }

    public void setLat(double lat) {
        mLatitude = lat;
    }

    @JsonIgnore
    public double getLon() {
        return mLongitude;
    }

    public void setLon(double lon) {
        mLongitude = lon;
    }

    public void setSubtype(String subtype) {
        mSubType = subtype;
    }

    @JsonIgnore
    public abstract boolean isCircular();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractSafezoneCouch)) return false;

        AbstractSafezoneCouch that = (AbstractSafezoneCouch) o;

        if (Double.compare(that.mLatitude, mLatitude) != 0) return false;
        if (Double.compare(that.mLongitude, mLongitude) != 0) return false;
        if (mAddress != null ? !mAddress.equals(that.mAddress) : that.mAddress != null) return false;
        // mSubType, mNotificationSettings and mCreatedBy are dereferenced without null checks, so
        // equals needs all three to be non-null.
        if (!mSubType.equals(that.mSubType)) return false;
        if (!mNotificationSettings.equals(that.mNotificationSettings)) return false;
        return mCreatedBy.equals(that.mCreatedBy);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Uses the same fields as equals with the usual 31 multiplier. Each double's 64 bits are
        // folded into an int by XOR-ing the high half onto the low half.
        result = mSubType.hashCode();
        temp = Double.doubleToLongBits(mLatitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mAddress != null ? mAddress.hashCode() : 0);
        result = 31 * result + mNotificationSettings.hashCode();
        result = 31 * result + mCreatedBy.hashCode();
        return result;
    }
}

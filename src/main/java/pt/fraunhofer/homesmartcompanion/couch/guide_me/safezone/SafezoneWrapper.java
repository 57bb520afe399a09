/*
 * Exposes a stored safe-zone document, circular or polygonal, through ISafezoneModel by forwarding
 * calls to the current document held by the base wrapper. Shape-specific accessors check
 * isCircular and cast to the matching concrete class; a call for the other shape does nothing or
 * returns null or zero. Each update method compares the incoming value with the in-memory document
 * and saves asynchronously only when something differs. The whole-zone updates replace the wrapped
 * document with a new instance built from the given safe zone.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.components.locationlib.location.geofences.geometry.Region;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.SafezoneLocation;
import pt.fraunhofer.guide_me.location.couch.ISafezoneModel;
import pt.fraunhofer.homesmartcompanion.couch.sync.DocumentChangeNotifier;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiNotificationSettings;
import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SafezoneWrapper extends DocumentInstanceWrapper<AbstractSafezoneCouch> implements ISafezoneModel {

    public SafezoneWrapper(AbstractSafezoneCouch document) {
        super(document);
        // Each wrapper built, including the one SafezoneCouchManager creates for every non-deleted
        // change it dispatches, is added as an observer; notifications that reach it are only
        // logged.
        DocumentChangeNotifier.addObserver(this);
    }

    @Override
    public void update(JsonNode json, boolean fromLocal, boolean isDeleted) {
        // The incoming json is ignored, so the wrapped document is not refreshed from it.
        AppLog.logDebugWithTag(getFullLogTag(), "Got an update. Probably should not have.");
    }

    @Override
    public String getAddress() {
        return mCurrentDocument.getAddress();
    }

    @Override
    public void setAddress(String address) {
        mCurrentDocument.setAddress(address);
    }

    /**
     * Updates the address field of this document asynchronously.
     *
     * @param address New address.
     *
     * @see {@link DocumentInstanceWrapper#mCurrentDocument}
     */
    @Override
    public void updateAddress(String address) {
        // Null is normalised to empty so the equals call below cannot throw on the argument; null
        // and empty therefore count as the same address.
        if (address == null) {
            address = "";
        }

        if (!address.equals(getAddress())) {
            setAddress(address);
            saveAsync();
        } else {
            AppLog.logDebugWithTag(getFullLogTag(), "Canceling Safezone address update because in-memory and DB instances are equal.");
        }
    }

    @Override
    public void setNotificationValue(boolean useNotificationValue) {
        mCurrentDocument.setNotificationValue(useNotificationValue);
    }

    @Override
    public boolean getNotificationState() {
        return mCurrentDocument.getNotificationState();
    }

    @Override
    public PoiNotificationSettings getNotificationSettings() {
        return mCurrentDocument.getNotificationSettings();
    }

    @Override
    public double getLat() {
        return mCurrentDocument.getLat();
    }

    @Override
    public void setLat(double lat) {
        mCurrentDocument.setLat(lat);
    }

    @Override
    public double getLon() {
        return mCurrentDocument.getLon();
    }

    @Override
    public void setLon(double lon) {
        mCurrentDocument.setLon(lon);
    }

    /**
     * Updates the notification settings of this document asynchronously.<br>
     * If the notification settings are missing, this will create them.
     *
     * @param useNotificationValue New notification value.
     *
     * @see {@link DocumentInstanceWrapper#mCurrentDocument}
     */
    @Override
    public void updateNotificationSettings(boolean useNotificationValue) {
        // When settings are absent they are created with the requested value and saved; otherwise
        // a save happens only on a change, e.g. stored true and requested false saves, while
        // requested true does nothing.
        if (mCurrentDocument.getNotificationSettings() == null) {
            mCurrentDocument.setNotificationSettings(new PoiNotificationSettings(useNotificationValue));
            saveAsync();
        } else if (getNotificationState() != useNotificationValue) {
            setNotificationValue(useNotificationValue);
            saveAsync();
        } else {
            AppLog.logDebugWithTag(getFullLogTag(), "Canceling Safezone notification settings update because in-memory and DB instances are equal.");
        }
    }

    @Override
    public void setPolygon(List<GeoPoint> coordinates) {
        // On a circular document both polygon setters silently do nothing, since the cast is valid
        // only for PolygonalSafezoneCouch.
        if (!mCurrentDocument.isCircular()) {
            ((PolygonalSafezoneCouch) mCurrentDocument).setPolygon(coordinates);
        }
    }

    @Override
    public void setPolygon(Region region) {
        if (!mCurrentDocument.isCircular()) {
            ((PolygonalSafezoneCouch) mCurrentDocument).setPolygon(region);
        }
    }

    @Override
    public Region getPolygon() {
        // Circular documents have no polygon, so callers must handle a null result here and from
        // getCoordinatesList.
        if (!mCurrentDocument.isCircular()) {
            return ((PolygonalSafezoneCouch) mCurrentDocument).getPolygon();
        } else {
            return null;
        }
    }

    @Override
    public List<GeoPoint> getCoordinatesList() {
        if (!mCurrentDocument.isCircular()) {
            return ((PolygonalSafezoneCouch) mCurrentDocument).getCoordinatesList();
        } else {
            return null;
        }
    }

    @Override
    public boolean isDifferent(SafezoneLocation safezone) {

        // A circular document compared with a polygonal zone always counts as different, so
        // updatePolygonalSafezone replaces it.
        if (mCurrentDocument.isCircular()) {
            return true;
        }
        // Points are compared in order with equals, so the same points starting at a different
        // vertex count as different.
        if (getCoordinatesList().size() != safezone.getPolygon().getPoints().size()) {
            AppLog.logDebugWithTag(getFullLogTag(), "isDifferent due to size");
            return true;
        }
        for (int i = 0; i < getCoordinatesList().size(); i++) {
            if (!getCoordinatesList().get(i).equals(safezone.getPolygon().getPoints().get(i))) {
                AppLog.logDebugWithTag(getFullLogTag(), "isDifferent due to coordinates value");
                return true;
            }
        }

        // These two checks only log; the result is decided by the combined condition below.
        if (getLat() != safezone.getLatitude()) {
            AppLog.logDebugWithTag(getFullLogTag(), "isDifferent due to getLat");
            AppLog.logDebugWithTag(getFullLogTag(), "lat1 = " + getLat() + "lat2 = " + safezone.getLatitude());
        }
        if (getLon() != safezone.getLongitude()) {
            AppLog.logDebugWithTag(getFullLogTag(), "isDifferent due to getLon");
        }

        // Coordinates use exact double comparison, so 38.7 against 38.7000001 differs. The last
        // clause parses as (!state) == enabled, which is true exactly when the states differ:
        // stored true with incoming true gives false == true, meaning no difference.
        if (getLat() != safezone.getLatitude() ||
                getLon() != safezone.getLongitude() ||
                !getAddress().equals(safezone.getAddress()) ||
                !getNotificationState() == safezone.isNotificationsEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isDifferent(CircularSafezone safezone) {

        // A polygonal document compared with a circular zone always counts as different, so
        // updateCircularSafezone replaces it.
        if (!mCurrentDocument.isCircular()) {
            return true;
        }

        if (getLat() != safezone.getLatitude() ||
                getLon() != safezone.getLongitude() ||
                getRadius() != safezone.getRadius() ||
                !getNotificationState() == safezone.isNotificationsEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getRadius() {
        if (mCurrentDocument.isCircular()) {
            return ((CircularSafezoneCouch) mCurrentDocument).getRadius();
        } else {
            // Polygonal documents report radius 0 and ignore setRadius.
            return 0;
        }
    }

    @Override
    public void setRadius(int radius) {
        if (mCurrentDocument.isCircular()) {
            ((CircularSafezoneCouch) mCurrentDocument).setRadius(radius);
        }
    }

    @Override
    public void setSubtype(String subtype) {
        mCurrentDocument.setSubtype(subtype);
    }

    @Override
    public boolean isCircular() {
        return mCurrentDocument.isCircular();
    }

    @Override
    public void updateCircularSafezone(CircularSafezone safezone) {
        if (isDifferent(safezone)) {
            // The document is replaced by a fresh instance rather than patched, which also turns a
            // polygonal document into a circular one; the save is issued on the new instance.
            mCurrentDocument = new CircularSafezoneCouch(safezone);
            mCurrentDocument.saveAsync();
        } else {
            AppLog.logDebugWithTag(getFullLogTag(), "Canceling Safezone update because in-memory and DB instances are equal.");
        }
    }

    @Override
    public void updatePolygonalSafezone(SafezoneLocation safezone) {
        if (isDifferent(safezone)) {
            // As above, a circular document becomes polygonal when replaced here.
            mCurrentDocument = new PolygonalSafezoneCouch(safezone);
            mCurrentDocument.saveAsync();
        } else {
            AppLog.logDebugWithTag(getFullLogTag(), "Canceling Safezone update because in-memory and DB instances are equal.");
        }
    }

    @Override
    public String toString() {
        return mCurrentDocument.toString();
    }
}

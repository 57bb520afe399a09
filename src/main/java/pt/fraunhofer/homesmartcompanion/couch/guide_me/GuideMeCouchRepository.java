/*
 * Reads and writes guide-me location data through the DatabaseOperations passed to the
 * constructor. POIs are fetched with a view query over a key range scoped to the current sync URL.
 * Updates copy in-memory values onto the stored model and save only when they differ. reset
 * deletes every POI that query returns. Both safezone loaders read the same document id, which
 * comes from the sync URL. assessLocation tries the circular form first and then the polygonal one
 * to build the runtime Safezone.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.SafezoneLocation;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.couch.IPoiModel;
import pt.fraunhofer.guide_me.location.couch.ISafezoneModel;
import pt.fraunhofer.guide_me.location.couch.LocationRepository;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.database.query.QueryRange;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiModel;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.AbstractSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.CircularSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.PolygonalSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.SafezoneWrapper;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Location repository based on a couch database.
 */
public class GuideMeCouchRepository implements LocationRepository {

    private static final String TAG = "b";
    private final DatabaseOperations database;

    public GuideMeCouchRepository(DatabaseOperations operations) {
        this.database = operations;
    }

    @Override
    public List<IPoiModel> getPois() {

        // The sync URL is part of both range keys, so only POIs stored under the current sync URL
        // can match.
        String syncUrl = CouchManager.getInstance().getSyncUrl();

        StringBuilder queryKeyStart = new StringBuilder();
        StringBuilder queryKeyEnd = new StringBuilder();

        queryKeyStart.append(DatabaseModelType.POINT_OF_INTEREST.getType()).append("_").append(syncUrl);
        queryKeyEnd.append(DatabaseModelType.POINT_OF_INTEREST.getType()).append("_").append(syncUrl);

        // Both keys share the prefix and differ only in the numeric suffix. For type T and URL U,
        // the start key is "T_U_-9223372036854775808" and the end key is
        // "T_U_9223372036854775807".
        queryKeyStart.append("_");
        queryKeyStart.append(Long.MIN_VALUE);

        queryKeyEnd.append("_");
        queryKeyEnd.append(Long.MAX_VALUE);

        QueryRange range = new QueryRange.QueryRangeBuilder().startKey(queryKeyStart.toString()).endKey(queryKeyEnd.toString()).build();

        // The raw List holds PoiModel documents and is returned as a List of IPoiModel without
        // conversion.
        List pois = database.getViewRunner().queryDocuments(range, PoiModel.class);
        // A null query result becomes an immutable empty list, so callers such as reset can
        // iterate without a null check.
        if (pois == null) {
            return Collections.emptyList();
        }

        return pois;
    }

    @Override
    public IPoiModel updatePoi(IPoiModel model, PointOfInterest poiInMemory) {
        AppLog.logDebugWithTag(TAG, "Updating existing POI");
        // Nothing is written when the in-memory POI reports no change against the stored model.
        // The model is returned as it came in.
        if (poiInMemory.isModelChanged(model)) {
            model.setAddress(poiInMemory.getAddress());
            model.setLatitude(poiInMemory.getLatitude());
            model.setLongitude(poiInMemory.getLongitude());

            model.setNotificationSettingsState(poiInMemory.isNotificationEnabled());

            // The save is asynchronous, so the returned model already holds the new values before
            // the write finishes.
            model.saveAsync();
        } else {
            AppLog.logDebugWithTag(TAG, "Canceling POI update because in-memory and DB instances are equal.");
        }
        return model;
    }

    @Override
    public void reset() {
        // Only POIs under the current sync URL are deleted. Each one is deleted synchronously, one
        // after another.
        List<IPoiModel> pois = getPois();
        for (IPoiModel model : pois) {
            model.deleteSync();
        }
    }

    @Override
    public Safezone assessLocation(GpsManager manager) {

        ISafezoneModel safezoneCouch;
        // Both loaders read the same safezone id, so the document found here may have been stored
        // as polygonal. The subtype check decides whether it really is circular.
        safezoneCouch = getCircularSafezone();
        if (safezoneCouch != null && safezoneCouch.getSubtype().equals(DatabaseModelType.CIRCULAR_SAFE_ZONE.getSubtype())) {
            return new CircularSafezone(SmartCompanionApplication.getAppContext(), manager, safezoneCouch);
        }

        // Reached when no document exists or its subtype is not circular. The same document is
        // then read as polygonal.
        safezoneCouch = getPolygonalSafezone();
        if (safezoneCouch != null) {
            return new SafezoneLocation(SmartCompanionApplication.getAppContext(), manager, safezoneCouch);
        }

        // Null means no safezone document exists under the current sync URL.
        return null;
    }

    @Override
    public ISafezoneModel getCircularSafezone() {
        CircularSafezoneCouch circularSafezoneCouch = loadSafezone(CircularSafezoneCouch.class);
        if (circularSafezoneCouch == null) {
            return null;
        }

        return new SafezoneWrapper(circularSafezoneCouch);
    }

    @Override
    public ISafezoneModel getPolygonalSafezone() {
        PolygonalSafezoneCouch polygonalSafezoneCouch = loadSafezone(PolygonalSafezoneCouch.class);

        if (polygonalSafezoneCouch == null) {
            return null;
        }

        return new SafezoneWrapper(polygonalSafezoneCouch);
    }

    @SuppressWarnings("unchecked")
    private <T extends AbstractSafezoneCouch> T loadSafezone(Class<T> clazz) {
        // The id does not depend on the class, so the requested class only controls how the one
        // stored document is mapped.
        return (T) database.getDocumentReader().retrieveSync(AbstractSafezoneCouch.getSafeZoneId(), clazz);
    }

}

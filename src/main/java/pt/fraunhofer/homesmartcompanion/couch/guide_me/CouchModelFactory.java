/*
 * Converts in-memory location objects into document models for storage. A point of interest
 * becomes a PoiModel, a location fix becomes a LocationCouch, and a circular safezone becomes a
 * CircularSafezoneCouch wrapped in a SafezoneWrapper. Each method builds a new object from the
 * argument's current values and keeps no state between calls.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.couch.IPoiModel;
import pt.fraunhofer.guide_me.location.couch.ISafezoneModel;
import pt.fraunhofer.guide_me.location.couch.ModelFactory;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiModel;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.CircularSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.SafezoneWrapper;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

/**
 * Responsible for translating code models to database models.
 */
public class CouchModelFactory implements ModelFactory {

    @Override
    public IPoiModel createPoiModel(PointOfInterest poi) {
        PoiModel poiModel = new PoiModel();
        // The POI's super description becomes the document id, so two POIs with the same super
        // description map to the same id.
        poiModel.setId(poi.getSuperDescription());
        poiModel.setAddress(poi.getAddress());
        poiModel.setLatitude(poi.getLatitude());
        poiModel.setLongitude(poi.getLongitude());
        poiModel.setNotificationSettingsState(poi.isNotificationEnabled());
        return poiModel;
    }

    @Override
    public IDatabaseModel createDatabaseModel(LocationFhp locationFhp) {
        // The LocationCouch constructor already stamps the id, type, Android id and share-location
        // flag, so only the fix values are copied here.
        LocationCouch locationCouch = new LocationCouch();
        locationCouch.setLat(locationFhp.getLatitude());
        locationCouch.setLon(locationFhp.getLongitude());
        locationCouch.setAccuracy(locationFhp.getAccuracy());
        locationCouch.setUtcTime(locationFhp.getCorrectedTime());
        locationCouch.setProvider(locationFhp.getProvider());
        // When the fix carries no NMEA data, the field holds "-" rather than being left unset.
        locationCouch.setNmeaData(locationFhp.hasNmea() ? locationFhp.getNmea().toString() : "-");
        return locationCouch;
    }

    @Override
    public ISafezoneModel createSafezoneModel(CircularSafezone safezoneLocation) {
        // The circular document copies the shared safezone fields and the radius, and the wrapper
        // exposes it as an ISafezoneModel.
        return new SafezoneWrapper(new CircularSafezoneCouch(safezoneLocation));
    }

}

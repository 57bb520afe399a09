/*
 * Converts GuideMe domain data into database-backed models: POI data into a PoiModel, location
 * fixes into LocationCouch records, and safezone data into couch safezones wrapped as ISafezone.
 * Each call builds a new object and saves nothing.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me;

import android.location.LocationManager;

import o.CircularSafezone;
import o.IModelFactory;
import o.IPoiModel;
import o.ISafezone;
import o.PoiData;
import o.PolygonalSafezone;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.couch.IPoiNotificationSettings;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiModel;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.ScCouchPoiNotificationSettings;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.CircularSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.PolygonalSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.SafezoneWrapper;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public class GuideMeModelFactory implements IModelFactory
{
    @Override
    public IPoiModel createNewPoiModel(final PoiData poiData)
    {
        final PoiModel poiModel = new PoiModel();
        poiModel.setId(poiData.getId());
        poiModel.setAddress(poiData.getAddress());
        poiModel.setLatitude(poiData.getLocation().latitude);
        poiModel.setLongitude(poiData.getLocation().longitude);
        poiModel.setNotificationSettingsState(poiData.notificationSettingsState);
        return poiModel;
    }

    public IPoiNotificationSettings createNewPoiNotifSettModel(final boolean activeNotificationState)
    {
        return new ScCouchPoiNotificationSettings(activeNotificationState);
    }

    @Override
    public IDatabaseModel createNewLocationModel(final LocationFhp locationFhp)
    {
        LocationCouch locationCouch = new LocationCouch();

        locationCouch.setLat(locationFhp.getLatitude());
        locationCouch.setLon(locationFhp.getLongitude());
        locationCouch.setAccuracy(locationFhp.getAccuracy());
        locationCouch.setUtcTime(locationFhp.getUtcTime());
        locationCouch.setProvider(locationFhp.getProvider());

        // getProvider() must not be null, since equals is called on it. NMEA text is stored only
        // for GPS fixes whose nmeaData is set, so for example a network-provider fix stores "-"
        // even when it carries nmeaData.
        boolean locHasNmeaData = locationFhp.getProvider().equals(
                LocationManager.GPS_PROVIDER) && locationFhp.nmeaData != null;

        // The inner GPS test repeats the outer condition, so whenever it is reached it yields
        // nmeaData, and toString() stores that object's text form.
        String nmeaData = locHasNmeaData ?
                (locationFhp.getProvider().equals(LocationManager.GPS_PROVIDER) ?
                        locationFhp.nmeaData : null).toString() :
                "-";

        locationCouch.setNmeaData(nmeaData);

        return locationCouch;
    }

    @Override
    public ISafezone createCircularSafezoneModel(final CircularSafezone safezoneData)
    {
        // The wrapper exposes the couch safezone through the ISafezone interface that the GuideMe
        // side expects.
        return new SafezoneWrapper(new CircularSafezoneCouch(safezoneData));
    }

    public ISafezone createPolygonalSafezoneModel(final PolygonalSafezone safezoneData)
    {
        return new SafezoneWrapper(new PolygonalSafezoneCouch(safezoneData));
    }
}

/*
 * Stores and loads GuideMe data through the couch connection. POIs are found with an id-range
 * query built from the database name. An update writes asynchronously, and only when some field
 * differs. The safezone is read by one fixed id, first as circular and then as polygonal.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me;

import java.util.Collections;
import java.util.List;

import o.CircularSafezone;
import o.IGuideMeRepository;
import o.IPoiModel;
import o.ISafezone;
import o.Logger;
import o.PoiData;
import o.PolygonalSafezone;
import o.SafezoneObject;
import o.SafezoneParams;
import o.Utils;

import pt.fraunhofer.homesmartcompanion.couch.CouchFacade;
import pt.fraunhofer.homesmartcompanion.couch.connection.CouchDatabaseConnection;
import pt.fraunhofer.homesmartcompanion.couch.connection.query.CouchQuery;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiModel;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.AbstractSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.CircularSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.PolygonalSafezoneCouch;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.SafezoneWrapper;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

public class GuideMeRepository implements IGuideMeRepository
{
    private static final String TAG = GuideMeRepository.class.getSimpleName();
    private final CouchDatabaseConnection mDatabaseConnection;

    public GuideMeRepository(CouchDatabaseConnection connection)
    {
        mDatabaseConnection = connection;
    }

    @Override
    public List<IPoiModel> getAllPOIs()
    {
        final CouchFacade couchFacade = CouchFacade.getInstance();
        final String scDatabaseName = couchFacade.getDatabaseName();

        // POI ids start with the POI type, "_" and the database name. With prefix P the range runs
        // from "P_-9223372036854775808" to "P_9223372036854775807". Because these bounds are
        // strings, which ids fall inside depends on the database's ordering of strings, not on the
        // numeric value of the suffix.
        final String prefix = DatabaseModelType.POINT_OF_INTEREST.getType() + "_" + scDatabaseName;

        final String minId = prefix + "_" + Long.MIN_VALUE;
        final String maxId = prefix + "_" + Long.MAX_VALUE;


        final CouchQuery query = new CouchQuery.Builder()
                .idRangeStart(minId)
                .idRangeEnd(maxId)
                .build();

        // A raw List is used so that the List<PoiModel> from forDocs can be returned as
        // List<IPoiModel> without a cast, which makes the conversion unchecked.
        final List results =
                mDatabaseConnection.query().forDocs(query, PoiModel.class);

        // A failed or timed-out query (null) becomes an empty list, so callers cannot tell a
        // failure apart from having no POIs.
        if (results == null)
        {
            return Collections.emptyList();
        }

        return results;
    }

    @Override
    public IPoiModel updatePoiModel(final IPoiModel poiModel, final PoiData poiData)
    {
        Logger.debug(TAG, "Updating existing POI");
        // The stored address must be non-null, because equals is called on it. Coordinates are
        // compared exactly with !=, so any difference in the double values counts as a change.
        final boolean dataChanged =
                !poiModel.getAddress().equals(poiData.getAddress())
                        || poiModel.getLatitude() != poiData.getLocation().latitude
                        || poiModel.getLongitude() != poiData.getLocation().longitude
                        || poiModel.getNotificationValue() != poiData.notificationSettingsState;

        if (dataChanged)
        {
            poiModel.setAddress(poiData.getAddress());
            poiModel.setLatitude(poiData.getLocation().latitude);
            poiModel.setLongitude(poiData.getLocation().longitude);
            poiModel.setNotificationSettingsState(poiData.notificationSettingsState);
            // The model is returned before the asynchronous save is known to have finished.
            poiModel.saveAsync();
        }
        else
        {
            Logger.debug(TAG, "Canceling POI update because in-memory and DB instances are equal.");
        }

        return poiModel;
    }

    public void deleteAllPois()
    {
        // If the POI query fails it returns an empty list, so nothing is deleted and no error is
        // raised. Otherwise each POI is deleted synchronously, one at a time.
        final List<IPoiModel> pois = getAllPOIs();
        for (IPoiModel poiModel : pois)
        {
            poiModel.deleteSync();
        }
    }

    @Override
    public SafezoneObject loadSafezoneObject(final SafezoneParams safezoneParams)
    {
        final ISafezone circularSafezone = getCircularSafezone();
        // Both lookups read the same fixed safezone id. The circular result is used only when its
        // subtype matches the circular type. Otherwise the same document is read again as
        // polygonal, which has no subtype check, and null is returned when neither read finds it.
        if (circularSafezone != null && circularSafezone.getSubtype().equals(DatabaseModelType.CIRCULAR_SAFE_ZONE.getSubtype()))
        {
            return new CircularSafezone(Utils.getInstance(), safezoneParams, circularSafezone);
        }

        final ISafezone polygonalSafezone = getPolygonalSafezone();
        if (polygonalSafezone != null)
        {
            return new PolygonalSafezone(Utils.getInstance(), safezoneParams, polygonalSafezone);
        }

        return null;
    }

    @Override
    public ISafezone getCircularSafezone()
    {
        final CircularSafezoneCouch safezone = getSafezoneFromDb(CircularSafezoneCouch.class);
        if (safezone == null)
        {
            return null;
        }
        return new SafezoneWrapper(safezone);
    }

    @Override
    public ISafezone getPolygonalSafezone()
    {
        final PolygonalSafezoneCouch safezone = getSafezoneFromDb(PolygonalSafezoneCouch.class);
        if (safezone == null)
        {
            return null;
        }
        return new SafezoneWrapper(safezone);
    }

    private <T extends AbstractSafezoneCouch> T getSafezoneFromDb(final Class<T> safezoneClass)
    {
        // All safezone types share one id, so only one safezone is stored at a time, and it is
        // read synchronously on the calling thread.
        final String safezoneId = AbstractSafezoneCouch.getSafeZoneId();
        final T safezone = mDatabaseConnection.read().sync(safezoneId, safezoneClass);

        return safezone;
    }
}

/*
 * Declares the location store: listing stored POIs, updating one from a PointOfInterest, judging a
 * GpsManager's location against the safezones, returning the circular or polygonal safezone model,
 * and resetting.
 */
package pt.fraunhofer.guide_me.location.couch;

import java.util.List;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.core.GpsManager;

public interface LocationRepository {

    List<IPoiModel> getPois();

    Safezone assessLocation(GpsManager gpsManager);

    IPoiModel updatePoi(IPoiModel poiModel, PointOfInterest newPoi);

    void reset();

    ISafezoneModel getCircularSafezone();

    ISafezoneModel getPolygonalSafezone();

}

/*
 * Converts domain objects into persistence models: a PointOfInterest becomes an IPoiModel, a
 * CircularSafezone becomes an ISafezoneModel, and a raw LocationFhp becomes a generic
 * IDatabaseModel that can be saved.
 */
package pt.fraunhofer.guide_me.location.couch;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

/**
 * Builds Models for the Persistence layer.
 */

public interface ModelFactory {

    IPoiModel createPoiModel(PointOfInterest poi);

    ISafezoneModel createSafezoneModel(CircularSafezone safezone);

    IDatabaseModel createDatabaseModel(LocationFhp location);

}

/*
 * Receives a last-known location lookup's result, which may be null.
 */
package pt.fraunhofer.components.locationlib.location.requester;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public interface LastLocationCallback {

    void onLastLocation(LocationFhp lastLocation);
}

/*
 * Contract for a parcelable predicate that decides whether a single location fix is kept or
 * dropped.
 */
package pt.fraunhofer.components.locationlib.location.algorithms.interfaces;

import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public interface ILocationFilter extends Parcelable {

    boolean accept(LocationFhp location);
}

/*
 * Contract for a parcelable rule that weighs a new location fix against the previous one and
 * returns its verdict as an assessment.
 */
package pt.fraunhofer.components.locationlib.location.algorithms.interfaces;

import android.os.Parcelable;

import pt.fraunhofer.components.locationlib.location.pojo.LocAssessment;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public interface ILocationJudge extends Parcelable {
    LocAssessment assess(LocationFhp location, LocationFhp previousLocation);
}

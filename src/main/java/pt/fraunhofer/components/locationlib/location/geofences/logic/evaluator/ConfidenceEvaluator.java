/*
 * Decides check-in and check-out from a state's confidence level and how long that level has
 * lasted. Each method changes only flags on the passed state, through markEntered or markExited,
 * and returns that same object. GeofenceTracker reads those flags with consumeEntered or
 * consumeExited when it computes its event flag. Check-in needs a checked-out geofence and an
 * INSIDE state, and check-out needs the reverse. CERTAIN acts at once, HIGHLY_LIKELY acts only
 * after the confidence time, and any other level changes nothing.
 */
package pt.fraunhofer.components.locationlib.location.geofences.logic.evaluator;

import android.content.Context;

import pt.fraunhofer.components.locationlib.location.geofences.CheckInState;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTimings;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTracker;
import pt.fraunhofer.components.locationlib.util.ScLog;

/**
 * Evaluator based on the confidence levels: if a geofence is {@code HIGHLY_LIKELY} entered
 * and {@code CHECK_IN_CONFIDENCE_TIME} has elapsed or if the geofence is {@code CERTAIN} entered,
 * then the geofence is considered to be entered.
 */
public class ConfidenceEvaluator extends EventEvaluator {

  public ConfidenceEvaluator(Context context) {
    super(context);
  }

  @Override public GeofenceState evaluateEnter(GeofenceTracker tracker,
                                               GeofenceState currentState,
                                               CheckInState geofence,
                                               double distance,
                                               float accuracy) {

    //Check in: checked out and inside
    if (!geofence.isCheckedIn() && currentState.getState() == GeofenceState.State.INSIDE) {
      switch (currentState.getConfidence()) {
        case HIGHLY_LIKELY:
          // getElapsedTime reads the tracker's stored state, not currentState, and returns 0
          // unless that stored state is INSIDE. So when the stored state is still OUTSIDE,
          // check-in waits for a later location even if this state is already HIGHLY_LIKELY
          // inside.
          long elapsedTime =
            tracker.getElapsedTime(GeofenceState.State.INSIDE,
                                   GeofenceState.Confidence.HIGHLY_LIKELY);
          // Example: 45 s elapsed is below the 60 s CHECK_IN_CONFIDENCE_TIME, so nothing is
          // marked, while 60 s or more marks the state entered.
          if (elapsedTime >= GeofenceTimings.CHECK_IN_CONFIDENCE_TIME) {
            currentState.markEntered(); //check-in
          }
          break;

        case CERTAIN:
          currentState.markEntered(); //check-in
          break;

        default:
          break;
      }
    }

    //Always the same state is returned
    return currentState;
  }

  @Override public GeofenceState evaluateExit(GeofenceTracker tracker,
                                              GeofenceState currentState,
                                              CheckInState geofence, double distance,
                                              float accuracy) {

    //Check out: checked in and outside
    if (geofence.isCheckedIn() && currentState.getState() == GeofenceState.State.OUTSIDE) {
      switch (currentState.getConfidence()) {
        case HIGHLY_LIKELY:
          long elapsedTime = tracker.getElapsedTime(GeofenceState.State.OUTSIDE,
                                                    GeofenceState.Confidence.HIGHLY_LIKELY);
          // This follows the same rule as check-in but uses CHECK_OUT_CONFIDENCE_TIME and the
          // tracker's stored OUTSIDE state.
          if (elapsedTime >= GeofenceTimings.CHECK_OUT_CONFIDENCE_TIME) {
            ScLog.logDebug(tag, "Performing check-out because min highly likely confidence"
                                + " time for check-out was reached");
            currentState.markExited(); //check-out
          }
          break;

        case CERTAIN:
          currentState.markExited();
          break;

        default:
          break;
      }
    }

    return currentState;
  }
}

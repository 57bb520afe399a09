package pt.fraunhofer.components.locationlib.location.geofences.logic.evaluator;

import android.content.Context;

import pt.fraunhofer.components.locationlib.location.geofences.CheckInState;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceTracker;

/**
 * Decouples the evaluation logic for current geofence states from the actual geofence
 * tracker implementation.
 */
public abstract class EventEvaluator {

  /**
   * Implementations return the geofence state after marking any check-in or check-out on it. The
   * tag takes the runtime subclass name, so log lines name the concrete evaluator.
   */
  String tag = this.getClass().getSimpleName();
  boolean started = false;
  Context context;

  /**
   * The context is kept for subclasses.
   */
  public EventEvaluator(Context context) {
    this.context = context;
  }

  /**
   * Evaluate when a user entered a geofence's boundaries
   *
   * @param tracker the tracker of the geofence being evaluated
   * @param currentState the current geofence's state
   * @param geofence the geofence's check-in state
   * @param distance the distance to the geofence
   * @param accuracy the accuracy of the check-in location
   * @return the new (checked in) geofence's state
   */
  public abstract GeofenceState evaluateEnter(GeofenceTracker tracker, GeofenceState currentState,
                                              CheckInState geofence, double distance,
                                              float accuracy);

  /**
   * Evaluate when a user exits a geofence's boundaries
   *
   * @param tracker the tracker of the geofence being evaluated
   * @param currentState the current geofence's state
   * @param geofence the geofence's check-in state
   * @param distance the distance to the geofence
   * @param accuracy the accuracy of the check-out (current) location
   * @return the new geofence's state
   */
  public abstract GeofenceState evaluateExit(GeofenceTracker tracker, GeofenceState currentState,
                                             CheckInState geofence, double distance,
                                             float accuracy);
}

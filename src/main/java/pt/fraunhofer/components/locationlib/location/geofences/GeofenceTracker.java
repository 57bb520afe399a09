package pt.fraunhofer.components.locationlib.location.geofences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.events.GeofenceStatus;
import pt.fraunhofer.components.locationlib.location.events.GeofenceTransition;
import pt.fraunhofer.components.locationlib.location.events.PendingLocation;
import pt.fraunhofer.components.locationlib.location.geofences.logic.evaluator.ConfidenceEvaluator;
import pt.fraunhofer.components.locationlib.location.geofences.logic.evaluator.EventEvaluator;
import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceManager;
import pt.fraunhofer.components.locationlib.location.geofences.persistence.GeofencePrefs;
import pt.fraunhofer.components.locationlib.location.geofences.persistence.ISharedPrefsPersistence;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.util.ScLog;
import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * Base for one tracked geofence. processLocation runs the subclass's evaluate, turns the result
 * into an event flag (0 to 6) and dispatches it to the event bus and the abstract callbacks. All
 * persisted entries are keyed by geofenceId.
 */
public abstract class GeofenceTracker implements ISharedPrefsPersistence {

  static final String TAG = GeofenceTracker.class.getSimpleName();

  final GeofenceManager geofenceManager;
  final Context context;
  protected String geofenceId;
  
  /**
   * State up-to-date with current location
   */
  protected GeofenceState state;
  protected CheckInState geofence = new CheckInState();
  protected EventEvaluator evaluator;
  protected EventsSettings eventsSettings = new EventsSettings();

  boolean enabled = true;

  public GeofenceTracker(Context context, String id) {
    this.context = context;
    if (TextUtils.isEmpty(id)) {
      // A null or empty id gets a fresh random UUID. Persisted entries use the id as their key
      // prefix, so such a tracker will not find entries written by an earlier instance.
      this.geofenceId = UUID.randomUUID().toString();
    } else {
      this.geofenceId = id;
    }
    this.evaluator = new ConfidenceEvaluator(context);
    this.geofenceManager = GeofenceManager.getInstance(context);
  }

  public GeofenceTracker(Context context, String id, boolean enabled) {
    this(context, id);
    this.enabled = enabled;
  }

  protected abstract GeofenceState evaluate(LocationFhp location, CheckInState checkInState);

  protected abstract void onTransition(LocationFhp location, GeofenceState state, int eventFlag);

  protected abstract void onEnterExit(LocationFhp location, GeofenceState state, int eventFlag);

  protected abstract void onCheckIn(CheckInState checkInState);

  protected abstract void onCheckOut(CheckInState checkInState);

  public CheckInState getGeofence() {
    return geofence;
  }

  public GeofenceState getGeofenceState() {
    return state;
  }

  public String getId() {
    return geofenceId;
  }
  
  protected Context getContext() {
    return this.context;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Check if the geofence is checked in.
   */
  public boolean isCheckedIn() {
    return geofence.isCheckedIn();
  }

  /**
   * Evaluate a new location to compute next state and emit corresponding events according to
   * current evaluation.
   *
   * @param location the new location
   */
  public void processLocation(LocationFhp location) {
    // evaluate sees the state stored before this location. updateState then compares the new state
    // against it before overwriting it.
    int eventFlag = updateState(evaluate(location, geofence));

    switch (eventFlag) {
      // Flags: 0 no change, 1 outside to inside, 2 inside to outside, 3 and 4 confidence change
      // while inside or outside, 5 check-in, 6 check-out.
      case 0:
        //NO-OP
        break;

      case 1://OUTSIDE -> INSIDE
      case 3://INSIDE -> INSIDE, confidence change
        // Only the broadcast depends on the settings. onTransition runs for flags 1 and 3 either
        // way.
        if (eventsSettings.isEnterEnabled()) {
          broadcastEnterExitEvent(location, this.state, eventFlag);
        }
        onTransition(location, this.state, eventFlag);
        break;

      case 2://INSIDE -> OUTSIDE
      case 4://OUTSIDE -> OUTSIDE, confidence change
        // Only the broadcast depends on the settings. onEnterExit runs for flags 2 and 4 either
        // way.
        if (eventsSettings.isExitEnabled()) {
          broadcastEnterExitEvent(location, this.state, eventFlag);
        }
        onEnterExit(location, this.state, eventFlag);
        break;

      case 5:
        checkIn(location);
        break;

      case 6:
        evaluateLocation(location);
        break;

      default:
        // Any flag added to getTransitionFlag or computeTransitionFlag must also be handled here,
        // in getStringForEventFlag and in broadcastEnterExitEvent.
        throw new IllegalStateException("Unexpected transition value: is evalEvents() properly"
                                        + " implemented?");
    }
  }

  /**
   * Updates the current internal state to the new passed state.
   *
   * @param newState the new state to update internal state with
   * @return a corresponding flag according to the state change which occurred
   */
  protected int updateState(GeofenceState newState) {
    // The flag must be computed before the stored state is overwritten. Otherwise the comparison
    // in getTransitionFlag would see the new values on both sides.
    int eventFlag = getTransitionFlag(this.state, newState);
    //Create a state if it is null
    if (this.state == null) {
      // The first update has no stored state, so one is created here and filled from newState.
      this.state = new GeofenceState();
    }

    //Update the current state
    this.state.setState(newState.getState(), newState.getConfidence());

    ScLog.logInfo(TAG, this.state.toString() + " (" + getStringForEventFlag(eventFlag) + ")");
    return eventFlag;
  }

  /**
   * Convenience method to calculate whether the new state is a transition from and unknown
   * state to a valid geofence state.
   *
   * @param newState the last updated geofence's state
   * @return the calculated transition, event or confidence-level change, or no change if the
   * new state is unknown.
   */
  protected int computeTransitionFlag(GeofenceState newState) {
    // Every branch below overwrites this initial value.
    int eventFlag = 1;
    // The check-in and check-out marks are tested before the plain state, so they take precedence.
    // A check-in needs the tracker not checked in, and a check-out needs it checked in.
    if (newState.consumeEntered(true) && !isCheckedIn()) {
      eventFlag = 5;
    } else if (newState.consumeExited(true) && isCheckedIn()) {
      eventFlag = 6;
    } else if (newState.getState() == GeofenceState.State.INSIDE) {
      // With no previous state, a first INSIDE counts as an enter transition (1) and a first
      // OUTSIDE as an exit transition (2).
      eventFlag = 1;
    } else if (newState.getState() == GeofenceState.State.OUTSIDE) {
      eventFlag = 2;
    } else {//not inside nor outside: UNKNOWN
      eventFlag = 0;
    }
    return eventFlag;
  }

  /**
   * Evaluates a transition or change in confidence between two geofence states.
   *
   * @param fromState the previous state, may be null
   * @param toState the new state
   * @return Event flag according to the transition or {@code 0} if no change occurred
   */
  protected int getTransitionFlag(GeofenceState fromState,
                                  GeofenceState toState) {
    // A null previous state only happens before the first update.
    if (fromState == null) {
      return computeTransitionFlag(toState);
    }

    //No change has occurred, do nothing
    if (toState.equals(fromState)) {
      // Equal states return here, before the enter and exit marks below are read.
      return 0;
    }

    //Enter or exit
    if (toState.consumeEntered(true) && !isCheckedIn()) {
      return 5;
    } else if (toState.consumeExited(true) && isCheckedIn()) {
      return 6;
    }

    // Here the state is not a check-in or check-out. UNKNOWN on either side always yields 0.
    int eventFlag = 0;

    //confidence change
    if (fromState.getState() == GeofenceState.State.INSIDE) {
      if (toState.getState() == GeofenceState.State.INSIDE) {
        eventFlag = 3;
      } else if (toState.getState() == GeofenceState.State.OUTSIDE) {
        eventFlag = 2;
      } else {//not inside nor outside: UNKNOWN
        eventFlag = 0;
      }
    } else if (fromState.getState() == GeofenceState.State.OUTSIDE) {
      if (toState.getState() == GeofenceState.State.INSIDE) {
        eventFlag = 1;
      } else if (toState.getState() == GeofenceState.State.OUTSIDE) {
        eventFlag = 4;
      } else {//not inside nor outside: UNKNOWN
        eventFlag = 0;
      }
    } else { //UNKNOWN
      eventFlag = 0;
    }

    return eventFlag;
  }

  /**
   * Log labels only. They must stay aligned with the flag values used in processLocation.
   */
  protected String getStringForEventFlag(int eventFlag) {
    switch (eventFlag) {
      case 0:
        return "No changes";
      case 1:
        return "Enter: transition";
      case 2:
        return "Exit: transition";
      case 3:
        return "Enter: confidence change";
      case 4:
        return "Exit: confidence change";
      case 5:
        return "Check-in";
      case 6:
        return "Check-out";
      default:
        return "Unknown flag value: " + eventFlag + ". Update getStringForEventFlag?";
    }
  }

  /**
   * Returns the time elapsed since a particular geofence's current state, with a particular
   * confidence level.
   *
   * @param state the geofence's state
   * @param confidence the expected (at least) confidence level
   * @return the elapsed time (ms) since a certain state +confidence, {@code 0} if the state
   * is different from the current one.
   */
  public long getElapsedTime(GeofenceState.State state, GeofenceState.Confidence confidence) {
    // Returns 0 if there is no stored state or the stored state differs. In that case elapsed time
    // cannot reach any confidence threshold.
    if(this.state != null && this.state.getState() == state) {
      long elapsedTime = this.state.getElapsedTime(state, confidence);

      ScLog.logDebug(TAG, "Time elapsed since (" + state + ", " + confidence + ") or better: "
                          + TimeConverter.millisToSeconds(elapsedTime) + " secs");
      return elapsedTime;
    }
    return 0;
  }

  protected boolean isDurationElapsed(long duration) {
    // Requests a single update for this duration and reports whether the current state has
    // already lasted at least that long.
    geofenceManager.requestSingleUpdate(duration);
    return this.state != null
        && getElapsedTime(this.state.getState(), this.state.getConfidence()) >= duration;
  }

  /**
   * The same event is posted for check-in and check-out. Receivers tell them apart by isCheckedIn
   * and the time of the last check-in or check-out.
   */
  protected void broadcastGeofence(CheckInState checkInState) {
    LocationSystem locationSystem = LocationSystem.getOrCreateInstance(context);

    PendingLocation pendingLocation =
        new PendingLocation(this.geofenceId, checkInState.isCheckedIn(),
                            checkInState.getCheckInTime(), checkInState.getLocation());

    locationSystem.getEventBus().post(pendingLocation);
  }

  protected void broadcastEnterExitEvent(LocationFhp location, GeofenceState state,
                                         int eventFlag) {
    LocationSystem locationSystem = LocationSystem.getOrCreateInstance(context);

    //Broadcast status changed
    switch (eventFlag) {
      // Flags 1 and 2 post a GeofenceStatus, and 3 and 4 post a GeofenceTransition. Any other flag
      // only logs a warning.
      case 1:
      case 2:
        GeofenceStatus geofenceStatus = new GeofenceStatus(this.geofenceId, state, location.getTime(),
                                                           location);
        locationSystem.getEventBus().post(geofenceStatus);
        break;

      case 3:
      case 4:
        GeofenceTransition geofenceTransition =
            new GeofenceTransition(this.geofenceId, state, location.getTime(), location);
        locationSystem.getEventBus().post(geofenceTransition);
        break;

      default:
        ScLog.logWarn(TAG, "broadcastEnterExitEvent invoked with an unexpected event: "
                           + getStringForEventFlag(eventFlag));
        break;
    }
  }

  private boolean checkIn(LocationFhp location) {
    // The broadcast and onCheckIn run only if CheckInState accepts the check-in. The broadcast
    // additionally depends on the settings, but the callback does not.
    boolean checkInResult = geofence.checkIn(location);
    if(checkInResult) {
      if(eventsSettings.isCheckInEnabled()) {
        broadcastGeofence(geofence);
      }
      onCheckIn(this.geofence);
    }
    return checkInResult;
  }

  private boolean evaluateLocation(LocationFhp location) {
    // Performs the check-out for flag 6. The broadcast and onCheckOut run only if CheckInState
    // accepts it.
    boolean checkOutResult = geofence.checkOut(location);
    if(checkOutResult) {
      if(eventsSettings.isCheckOutEnabled()) {
        broadcastGeofence(geofence);
      }
      onCheckOut(this.geofence);
    }
    return checkOutResult;
  }


  @Override public void saveToPreferences(SharedPreferences sharedPreferences) {
    // Clears every key for this id before writing the full set again.
    removeFromPreferences(this.geofenceId, sharedPreferences);

    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(GeofencePrefs.createGeofenceKey(this.geofenceId,
                                                     GeofencePrefs.geofenceId), this.geofenceId);
    editor.putString(GeofencePrefs.createGeofenceKey(this.geofenceId,
                                                     GeofencePrefs.geofenceClassName),
                     this.getClass().getName());
    editor.putString(GeofencePrefs.createGeofenceKey(this.geofenceId,
                                                     GeofencePrefs.geofenceTransitionsSetting),
                     this.eventsSettings.getTransitionEvents().toString());
    editor.putString(GeofencePrefs.createGeofenceKey(this.geofenceId,
                                                     GeofencePrefs.geofenceCheckInsSetting),
                     this.eventsSettings.getCheckInEvents().toString());
    // A missing state is replaced by a default one so that name() can be written. This also sets
    // the tracker's stored state, so the next getTransitionFlag no longer takes the null path.
    if (this.state == null) {
      this.state = new GeofenceState();
    }
    editor.putString(GeofencePrefs.createGeofenceKey(this.geofenceId,
                                                     GeofencePrefs.geofenceStateState),
                     this.state.getState().name());
    editor.putString(GeofencePrefs.createGeofenceKey(this.geofenceId,
                                                     GeofencePrefs.geofenceStateConfidence),
                     this.state.getConfidence().name());
    editor.putBoolean(GeofencePrefs.createGeofenceKey(this.geofenceId,
                                                      GeofencePrefs.geofenceCheckedIn),
                      this.geofence.isCheckedIn());
    editor.putLong(GeofencePrefs.createGeofenceKey(this.geofenceId,
                                                   GeofencePrefs.geofenceLastCheckInOutTime),
                   this.geofence.getCheckInTime());
    editor.putBoolean(GeofencePrefs.createGeofenceKey(this.geofenceId,
                                                      GeofencePrefs.geofenceIsActive),
                      this.enabled);
    // apply() writes to disk asynchronously and reports no failure.
    editor.apply();
  }

  /**
   * Removes the same nine keys saveToPreferences writes, for any id passed in. The two key lists
   * must stay in sync.
   */
  public void removeFromPreferences(String geofenceId, SharedPreferences sharedPreferences) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove(GeofencePrefs.createGeofenceKey(geofenceId,
                                                  GeofencePrefs.geofenceId));
    editor.remove(GeofencePrefs.createGeofenceKey(geofenceId,
                                                  GeofencePrefs.geofenceTransitionsSetting));
    editor.remove(GeofencePrefs.createGeofenceKey(geofenceId,
                                                  GeofencePrefs.geofenceCheckInsSetting));
    editor.remove(GeofencePrefs.createGeofenceKey(geofenceId,
                                                  GeofencePrefs.geofenceStateState));
    editor.remove(GeofencePrefs.createGeofenceKey(geofenceId,
                                                  GeofencePrefs.geofenceStateConfidence));
    editor.remove(GeofencePrefs.createGeofenceKey(geofenceId,
                                                  GeofencePrefs.geofenceCheckedIn));
    editor.remove(GeofencePrefs.createGeofenceKey(geofenceId,
                                                  GeofencePrefs.geofenceLastCheckInOutTime));
    editor.remove(GeofencePrefs.createGeofenceKey(geofenceId,
                                                  GeofencePrefs.geofenceIsActive));
    editor.remove(GeofencePrefs.createGeofenceKey(geofenceId,
                                                  GeofencePrefs.geofenceClassName));
    editor.apply();
  }
}

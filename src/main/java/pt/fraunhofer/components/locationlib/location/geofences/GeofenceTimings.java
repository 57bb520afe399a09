/*
 * Holds fixed durations in milliseconds, built once at class load through TimeConverter, for
 * geofence logic to compare against how long a state has lasted. ConfidenceEvaluator compares a
 * tracker's elapsed time in a HIGHLY_LIKELY state with the check-in and check-out confidence times
 * before it marks a check-in or check-out.
 */
package pt.fraunhofer.components.locationlib.location.geofences;

import pt.fraunhofer.components.locationlib.util.TimeConverter;

/**
 * Timing values (in ms).
 */
public class GeofenceTimings {

  public static final long MIN_DWELL_A = TimeConverter.minutesToMillis(2);
  public static final long MIN_DWELL_B = TimeConverter.minutesToMillis(3);
  public static final long MIN_DWELL_C = TimeConverter.minutesToMillis(10);

  public static final long MIN_DWELL_D = TimeConverter.minutesToMillis(5);

  public static final long MIN_DWELL_E = TimeConverter.minutesToMillis(2);

  public static final long MIN_DWELL_F = TimeConverter.minutesToMillis(1);
  public static final long MIN_DWELL_G = TimeConverter.minutesToMillis(10);

  public static final long MAX_DWELL_H = TimeConverter.secondsToMillis(45);
  public static final long SINGLE_UPDATE_MIN_INTERVAL = TimeConverter.secondsToMillis(30);
  public static final long MIN_DWELL_J = TimeConverter.minutesToMillis(3);

  /**
   * Read by ConfidenceEvaluator.evaluateEnter. A HIGHLY_LIKELY inside state must last at least
   * this long before check-in, and since the comparison is >=, exactly one minute is enough.
   */
  public static final long CHECK_IN_CONFIDENCE_TIME = TimeConverter.minutesToMillis(1);

  /**
   * Read by ConfidenceEvaluator.evaluateExit. It is the matching minimum for a HIGHLY_LIKELY
   * outside state before check-out.
   */
  public static final long CHECK_OUT_CONFIDENCE_TIME = TimeConverter.minutesToMillis(1);

  public static final long ENTER_DWELL_HIGHLY_LIKELY = TimeConverter.secondsToMillis(45);
  public static final long ENTER_DWELL_LIKELY = TimeConverter.minutesToMillis(1);

  public static final long EXIT_DWELL_HIGHLY_LIKELY = TimeConverter.secondsToMillis(45);
  public static final long EXIT_DWELL_LIKELY = TimeConverter.minutesToMillis(1);
}

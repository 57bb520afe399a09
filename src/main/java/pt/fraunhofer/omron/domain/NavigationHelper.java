/*
 * Contract for UI helpers: building intents for the main screen, settings or any activity class
 * with flags, styling the status bar, formatting relative times, converting kilograms to a display
 * unit, and starting, checking and stopping a sound and vibration alert.
 */
package pt.fraunhofer.omron.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface NavigationHelper {
    Intent createMainIntent(Context context);

    Intent createSettingsIntent(Context context);

    Intent createIntent(Context context, Class<?> class_, int... flags);

    void applyStandardStatusBar(Activity activity);

    String getTimeSince(Context context, long timestamp);

    String getTimeUntil(Context context, long timestamp);

    double convertWeight(double kilos);

    String getWeightUnitAbbrev();

    void stopSoundVibration();

    boolean isRunning();

    void startSoundVibration(Context context);
}

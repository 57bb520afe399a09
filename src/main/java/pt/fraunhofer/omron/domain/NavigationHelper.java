package pt.fraunhofer.omron.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface NavigationHelper {
    Intent createMainIntent(Context context);

    Intent createSettingsIntent(Context context);

    /**
     * The flags are varargs, so callers may pass none.
     */
    Intent createIntent(Context context, Class<?> class_, int... flags);

    void navigateBack(Activity activity);

    String formatDate(Context context, long timestamp);

    String formatTime(Context context, long timestamp);

    /**
     * The input is in kilograms, the unit the data handler stores weights in.
     */
    double convertWeight(double kilos);

    String getVersionName();

    void reset();

    boolean isRunning();

    void stopService(Context context);
}

/*
 * Shows short or long toasts from any thread. On the main thread the toast is shown at once.
 * Otherwise the work is posted to a Handler bound to the main looper, because a toast needs a
 * thread with a Looper.
 */
package pt.fraunhofer.guide_me.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;

public class ToastUtils {

    /**
     * Created when the class is first loaded, so the application instance must already exist by
     * the first call.
     */
    private static final Handler mainHandler
            = new Handler(SmartCompanionApplication.getInstance().getMainLooper());

    public static void showToast(final String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(SmartCompanionApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            // Posting defers the toast, so a background caller returns before it appears; message
            // is final so the Runnable can capture it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SmartCompanionApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showLongToast(final String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(SmartCompanionApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SmartCompanionApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}

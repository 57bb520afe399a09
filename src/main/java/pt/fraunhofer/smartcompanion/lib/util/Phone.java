/*
 * Telephony helpers: reading airplane mode, SIM readiness and the network operator, recognising
 * service codes, and placing calls with ACTION_CALL intents. callOrInform and callBlockingTouches
 * lead to placeCall, which starts the call only when the SIM is ready with an operator or the
 * number is an emergency number. Otherwise it may open InformDialogActivity with a message picked
 * from the airplane and SIM state. DialString holds a number built up character by character.
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

import org.acra.ACRA;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

public class Phone {
    private static final String TAG = "h";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(Context ctx) {
        // The setting lives in Settings.Global from API 17 and in Settings.System before it; a
        // missing value reads as 0, meaning off.
        if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            return Settings.Global.getInt(ctx.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.System.getInt(ctx.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    private static int getSimState(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState();
    }

    public static boolean isSimReady(Context ctx) {
        return getSimState(ctx) == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isSimReadyWithNetwork(Context ctx) {
        // A ready SIM alone is not enough; an empty or null operator name makes this false.
        return isSimReady(ctx) && hasNetworkOperator(ctx);
    }

    public static boolean hasNetworkOperator(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = tm.getNetworkOperatorName();
        return !TextUtils.isEmpty(operatorName);
    }

    public static boolean isServiceCode(String code) {

        if (TextUtils.isEmpty(code)) {
            return false;
        }

        // Accepts one digit 1–9, two digits 20–99, digits then # with optional digits such as
        // "12#" or "1#3", or anything from * to # such as "*100#"; null or empty gives false.
        return code.matches("[1-9]") || code.matches("[2-9][0-9]") ||
                code.matches("[1-9]+#[1-9]*") || (code.startsWith("*") && code.endsWith("#"));
    }

    public static class PhoneCall {

        private static final String TAG = "PhoneCall";
        private static final String TEL_SCHEME = "tel";

        /** While true, outgoing calls are not started */
        public static boolean callsSuspended = false;

        public static boolean startCall(Context ctx, String num, int intentFlags) {

            // While suspended the call is only logged and true is returned, so callers treat it as
            // placed.
            if (callsSuspended) {
                Log.w(TAG, "Making phone call to " + num + " suspended.");
                return true;
            }

            Intent intent = createDialIntent(num);
            intent.addFlags(intentFlags);

            try {
                AppLog.logDebugWithTag(TAG, "Starting phone call");
                ctx.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                ACRA.getErrorReporter().handleSilentException(e);
                AppLog.logErrorWithTag(TAG, "Intent not available!");
                return false;
            }
        }

        public static void call(Context ctx, String num) {
            startCall(ctx, num, 0);
        }

        public static boolean callBlockingTouches(Activity activity, String num) {
            // Touches stay blocked for two seconds whether or not the call starts.
            blockTouches(activity, 2);
            return callOrInform(activity, num);
        }

        public static boolean callOrInform(Context ctx, String num) {
            return placeCall(ctx, num, 0, true);
        }

        public static boolean callOrInformWithFlags(Context ctx, String num, int flags) {
            return placeCall(ctx, num, flags, true);
        }

        public static boolean placeCall(Context ctx, String num, int flags,
                boolean informOnFailure) {

            // Emergency numbers skip the SIM and network check so they are tried even without
            // coverage.
            if (Phone.isSimReadyWithNetwork(ctx) ||
                    PhoneNumberUtils.isEmergencyNumber(num)) {
                return startCall(ctx, num, flags);

            } else {
                if (informOnFailure) {
                    showNoNetworkDialog(ctx);
                }
                return false;
            }
        }

        public static void showNoNetworkDialog(Context ctx) {
            Intent noServiceIntent = new Intent(ctx, InformDialogActivity.class);
            // The message id may be -1 for SIM states getNoNetworkMessageId does not map.
            noServiceIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE,
                    getNoNetworkMessageId(ctx));
            noServiceIntent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
            ctx.startActivity(noServiceIntent);
        }

        /**
         * Airplane mode is checked first and wins over any SIM state; each listed SIM state maps
         * to its own string and any other state gives -1.
         */
        public static int getNoNetworkMessageId(Context ctx) {
            final int msgId;
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = tm.getSimState();

            if (Phone.isAirplaneModeOn(ctx)) {
                msgId = R.string.no_network_coverage_airplane_mode;

            } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                msgId = R.string.no_network_coverage_sim_absent;

            } else if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
                msgId = R.string.no_network_coverage_pin_required;

            } else if (simState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                msgId = R.string.no_network_coverage_puk_required;

            } else if (simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
                msgId = R.string.no_network_coverage_locked;

            } else if (simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                msgId = R.string.no_network_coverage;

            } else if (simState == TelephonyManager.SIM_STATE_READY) {
                // Callers must only get here when isSimReadyWithNetwork is false: a ready SIM with
                // an operator throws IllegalStateException, a ready SIM without one falls back to
                // the generic message.
                if (hasNetworkOperator(ctx))
                    throw new IllegalStateException("If sim state is ready, don't call me!");

                msgId = R.string.no_network_coverage;

            } else {
                msgId = -1;
            }

            return msgId;
        }

        // Makes the window ignore touches for the given number of seconds
        private static void blockTouches(Activity activity, int durationSeconds) {
            final Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The flag is cleared on the main looper after durationSeconds, so 2 becomes a 2000 ms
            // delay.
            new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }, TimeUnit.SECONDS.toMillis(durationSeconds));
        }

        public static Intent createDialIntent(String number) {
            // fromParts encodes the raw number into a tel: URI; ACTION_CALL then dials directly
            // instead of opening the dialer.
            return createCallIntent(Uri.fromParts(TEL_SCHEME, number, null));
        }

        public static Intent createCallIntent(Uri uri) {
            return new Intent(Intent.ACTION_CALL, uri);
        }
    }

    public static class DialString {

        private String number;
        private final String[] SPECIAL_CHARS = new String[] {"*", "#", "+"};

        private String prefix;
        private final boolean enabled = true;

        public DialString(String prefix) {
            this.number = "";
            this.prefix = prefix;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        /**
         * Appends without filtering, so any characters are kept, not only digits.
         */
        public String appendDigits(String digits) {
            number += digits;
            return number;
        }

        /**
         * Removes one trailing character; an empty number stays empty and is returned as is.
         */
        public String deleteLastDigit() {
            int len = number.length();
            if (len > 0) {
                number = number.substring(0, len - 1);
            }
            return number;
        }
    }
}

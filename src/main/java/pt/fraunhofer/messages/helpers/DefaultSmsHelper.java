package pt.fraunhofer.messages.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Methods to manage default sms application
 */
public class DefaultSmsHelper {
    private static final String LOG_TAG = "c";

    /**
     * If the application is not the default SMS app, opens the screen
     * to change the default SMS app.
     */
    public static void ensureDefaultSmsApp(final Context context) {
        // Below KitKat there is no default SMS app, so nothing is requested.
        if (AndroidUtils.isApiLevelAtLeast( Build.VERSION_CODES.KITKAT)) {
            if (!isDefaultSmsApp(context)) {
                AppLog.logDebugWithTag(LOG_TAG, "App is not default.");
                requestDefaultSmsApp(context);
            }
        }
    }

    /**
     * Returns action that should be used to receiving SMS messages.
     */
    public static String getSmsReceivedAction(final Context context) {
        // From KitKat only the default SMS app receives the deliver action; other apps get the
        // received broadcast.
        if (AndroidUtils.isApiLevelAtLeast( Build.VERSION_CODES.KITKAT)) {
            return getSmsAction(isDefaultSmsApp(context));
        }
        return android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION;
    }

    private static final String EXTRA_PACKAGE = "package";
    private static final String EXTRA_THREAD_ID = "pt.fraunhofer.homesmartcompanion.THREAD_ID";
    private static final String EXTRA_CONTACT_NAME = "pt.fraunhofer.homesmartcompanion.CONTACT_NAME";
    private static final String EXTRA_CONTACT_NUMBER = "pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER";

    /**
     * Is the application the default SMS application.
     */
    @TargetApi( Build.VERSION_CODES.KITKAT)
    public static boolean isDefaultSmsApp(Context context) {
        final String packageName = context.getPackageName();
        // A null default package never equals this package, so the result is false.
        return !TextUtils.isEmpty(packageName) && packageName.equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * True below KitKat, or when the application is the default SMS application.
     */
    public static boolean isSmsCapable(Context context) {
        return !AndroidUtils.isApiLevelAtLeast( Build.VERSION_CODES.KITKAT)
                || isDefaultSmsApp(context);
    }

    /**
     * Opens the system screen for changing the default SMS app to this application.
     */
    @TargetApi( Build.VERSION_CODES.KITKAT)
    private static void requestDefaultSmsApp(Context context) {
        final Intent changeDefault = createDefaultSmsIntent(context);
        context.startActivity(changeDefault);
    }

    @TargetApi( Build.VERSION_CODES.KITKAT)
    public static Intent createDefaultSmsIntent(Context context) {
        // The system screen reads the package extra to know which app to offer as the new default.
        return new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                .putExtra(EXTRA_PACKAGE, context.getPackageName());
    }

    public static boolean isOwnNumber(String address) {
        if(address==null) return false;

        // Addresses containing '@' never match; phone numbers are compared with PhoneNumberUtils,
        // so formatting differences are tolerated.
        return address.indexOf('@')<0 && PhoneNumberUtils.compare(address, getOwnPhoneNumber());
    }

    private static String getOwnPhoneNumber() {
        TelephonyManager tm = (TelephonyManager)SmartCompanionApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    /**
     * True only for a non-empty, non-MMS address with at least one character outside ASCII letters
     * and digits, e.g. "+351 123" passes and "abc123" fails.
     */
    public static boolean isValidAddress(String address) {
        if (TextUtils.isEmpty(address))
            return false;

        if (DraftStore.MmsUris.isMmsAddress(address))
            return false;

        if (containsSymbols(address))
            return true;

        return false;
    }

    private static boolean containsSymbols(String address) {
        return address.matches("^.*[^a-zA-Z0-9].*$");
    }

    /**
     * Bundles the thread id, title and number under app-namespaced keys.
     */
    public static Bundle createConversationArgs(long conversationId, String title, String number) {
        final Bundle extras = new Bundle();
        extras.putLong(EXTRA_THREAD_ID, conversationId);
        extras.putString(EXTRA_CONTACT_NAME, title);
        extras.putString(EXTRA_CONTACT_NUMBER, number);
        return extras;
    }

    /**
     * Get action to receive SMS messages.
     *
     * @param defaultSmsApp whether this application is the default SMS app
     * @return the 'deliver' action for the default SMS app, otherwise the 'received' action.
     */
    @TargetApi( Build.VERSION_CODES.KITKAT)
    private static String getSmsAction(boolean defaultSmsApp) {
        return defaultSmsApp ? Telephony.Sms.Intents.SMS_DELIVER_ACTION : Telephony.Sms.Intents.SMS_RECEIVED_ACTION;
    }
}

/*
 * Static helpers that read device and package facts, compare the installed version code with the
 * one stored under lastRunVersionCodeKey in the application preferences, and build launch intents
 * and wake locks. Most methods take their Context from SmartCompanionApplication.getAppContext()
 * or a parameter and share the application's preferences object. Two values, the Android ID and
 * the test-environment flag, are cached in static fields after the first lookup. Failed lookups
 * mostly return a fallback such as null, -1 or false instead of throwing.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DeviceInfo {

    private static final String logTag = "c";
    /**
     * Derived from logTag, so the action reads c.IMPORTANT_NOTIFICATION_ACTION; changing logTag
     * changes the action string too.
     */
    public static final String importantNotificationAction = logTag + ".IMPORTANT_NOTIFICATION_ACTION";
    public static final String lastRunVersionCodeKey = DeviceInfo.class.getName() + ".last_run_app_version_code_extra_key";
    /**
     * Also built from logTag, so renaming logTag makes timestamps saved under the old key
     * unreachable.
     */
    private static final String runtimeInitTimestampKey = logTag + ".runtime_init_timestamp_key";

    /**
     * Stays null until the first getAndroidId call gets a non-null value.
     */
    private static String cachedAndroidId = null;

    public static String getVersionName(Context context) {
        try {
          return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // null means the package manager could not find this app's own package.
            return null;
        }
    }


    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 signals the lookup failure, and isNewerThanLastRunLogged then compares -1 with
            // the stored value.
            return -1;
        }
    }

    public static String getDeviceId2()
    {
        TelephonyManager telMgr = (TelephonyManager) SmartCompanionApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getDeviceId();
    }

    public static String getSubscriberId2()
    {
        TelephonyManager telMgr = (TelephonyManager) SmartCompanionApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getSubscriberId();
    }

    public static String getMacAddress2()
    {
        String macAddress = null;

        try {
            WifiManager wifiMan = (WifiManager) SmartCompanionApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo ();
            // Any failure, including a missing Wi-Fi service, leaves macAddress null.
            macAddress = wifiInf.getMacAddress ();
        }
        catch(Exception ex)
        {
        }

        return macAddress;
    }

    public static String getAndroidId()
    {
        // A null result is not cached, so the settings query repeats until it returns a value.
        if (cachedAndroidId == null) {
            cachedAndroidId = Settings.Secure.getString(SmartCompanionApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return cachedAndroidId;
    }

    /**
     * @return true if the current version code is strictly greater than the last run version code
     * stored in the preferences
     */
    public static boolean isNewerThanLastRunLogged(Context context) {

        int currentVersion = DeviceInfo.getVersionCode(context);
        // -1 is the default when nothing is stored, so on a first run with version 3020001 the
        // check reads 3020001 > -1 and returns true.
        int lastRunVersion = SmartCompanionApplication.preferences.getInt(DeviceInfo.lastRunVersionCodeKey, -1);

        AppLog.logDebugWithTag(logTag, "Current app version: " + currentVersion + "; last run version: " + lastRunVersion);

        return (currentVersion > lastRunVersion);
    }

    /**
     * Compared to isNewerThanLastRunLogged, this only returns the answer; the difference is that
     * isNewerThanLastRunLogged does the comparison AND at the same time writes a debug entry
     * to the AppLog
     */
    public static boolean isNewerThanLastRunStored(Context context) {
        int currentVersion = DeviceInfo.getVersionCode(context);
        // The default here is Integer.MAX_VALUE, so with no stored value this returns false, the
        // opposite of isNewerThanLastRunLogged on the same first run.
        int lastVersion = SmartCompanionApplication.preferences.getInt(DeviceInfo.lastRunVersionCodeKey, Integer.MAX_VALUE);
        return (currentVersion > lastVersion);
    }

    private static Boolean testEnvironmentCache = null;

    /**
     * @return whether known test classes are present on the classpath
     */
    public static boolean isTestEnvironment() {
        if (testEnvironmentCache == null) {
            // Starts as true and drops to false only when neither test class can be loaded;
            // finding either one keeps it true. The result is kept for the life of the process.
            testEnvironmentCache = true;

            try {
                Class.forName("pt.fraunhofer.test.agenda.ui.AgendaMainActivityTest"); // 'test.' package name
            } catch (ClassNotFoundException e1) {
                try {
                    Class.forName("pt.fraunhofer.homesmartcompanion.util.units.UnitsConversionTest");
                } catch (ClassNotFoundException e2) {
                    testEnvironmentCache = false;
                }
            }
        }

        return testEnvironmentCache;
    }

    public static void saveRuntimeInitTimestamp(){

        // Skips the write when preferences are not yet set, so calling this too early loses the
        // timestamp without any error.
        if(SmartCompanionApplication.preferences != null) {
            SmartCompanionApplication.preferences.edit().putLong(runtimeInitTimestampKey, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Turns the screen on (bright) for the given time if it is off.
     */
    @SuppressLint("Wakelock")
    public static void acquireWakeLock(String logTag, long timeout) {
        acquireWakeLockWithFlags(logTag, timeout, true, true);
    }

    public static void acquireWakeLockWithFlags(String logTag, long timeout, boolean brightScreen, boolean onAfterRelease) {
        Context context = SmartCompanionApplication.getAppContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Nothing is acquired while the screen is already on.
        if (! pm.isScreenOn()) {
          int levelAndFlags;
          if (brightScreen)
              levelAndFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
          else
              levelAndFlags = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;

          // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, ON_AFTER_RELEASE is added only
          // when asked, and the timeout passed to acquire releases the lock.
          pm.newWakeLock(onAfterRelease ? levelAndFlags | PowerManager.ON_AFTER_RELEASE : levelAndFlags, logTag).acquire(timeout);
          // note that we don't hold a reference, the system is supposed to clean up held locks
        }
    }

    public static Intent buildIntent(Context context, Class<?> cls,
                                     int... flags) {
        Intent intent = new Intent(context, cls);
        // setFlags replaces any earlier flags, so NEW_TASK and MULTIPLE_TASK are always set; the
        // extra flags are then ORed on, e.g. passing FLAG_ACTIVITY_CLEAR_TOP yields all three.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        if (flags != null && flags.length > 0) {
            for (int flag : flags) {
                intent.addFlags(flag);
            }
        }

        return intent;
    }

    /**
     * Saves the user's /real/ email for the benefit of acra error reporting.
     */
    public static void saveUserEmail(Context context) {
        try {
            // If reading the account name throws, the stack trace is printed and the stored email
            // is left as it was.
            SmartCompanionApplication.preferences.edit().putString("acra.user.email", GoogleAuthHelper.getAccountName(context)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Find the first HOME activity that is neither the Samsung 'EasyLauncher' nor this app's own
     */
    public static Intent getHomeLauncherIntent(Context context) {
        Intent intent = null;

        final Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final List<ResolveInfo> resolvedInfoList = context.getPackageManager().queryIntentActivities(homeIntent, 32);

        // Entries are checked in the order the package manager returns them, and the first that
        // passes both exclusions wins. null is returned when none does, for example when only this
        // app and the excluded launcher handle HOME.
        for (final ResolveInfo resolveInfo : resolvedInfoList) {
            if (!resolveInfo.activityInfo.name.equals("com.sec.android.app.easylauncher.Launcher") && !context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                intent = new Intent();
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                break;
            }
        }

        return intent;
    }

    public static boolean isBeforeVersion3020000(Context mContext) {
        // Reads the stored last-run code with 0 as default, so a device with no stored value
        // counts as before. The bound is inclusive, e.g. a stored 3020000 itself returns true.
        return SmartCompanionApplication.preferences.getInt(DeviceInfo.lastRunVersionCodeKey, 0) <= 3020000;
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only the outcome of the lookup matters; NameNotFoundException means the package is
            // not installed.
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

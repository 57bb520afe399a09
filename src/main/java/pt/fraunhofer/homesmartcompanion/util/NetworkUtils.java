/*
 * Wraps device network queries and toggles: a connectivity check through the active network,
 * mobile-data read and write through reflection on non-public ConnectivityManager members, and
 * Wi-Fi read and write through WifiManager. Each method except isNetworkConnected fetches its
 * service from the application context itself, so callers pass nothing. The two reflective methods
 * catch the listed reflection exceptions, print and log them, and then fall back to returning
 * false or to leaving the state unchanged.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class NetworkUtils {

    private static final String TAG = "j";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo can return null when no network is active; the null check makes
        // that case report false rather than throw.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Check if the mobile data connection is enabled in the device.
     *
     * @return boolean represents the state of mobile network.
     */
    public static boolean isMobileDataEnabled() {
        Context appContext = SmartCompanionApplication.getAppContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class connectivityManagerClazz = null;

        boolean res = false;
        try {
            // Class.forName on the runtime class name loads the concrete class of the service
            // instance, and getDeclaredMethod searches only methods declared directly on that
            // class, not inherited ones.
            connectivityManagerClazz = Class.forName(connectivityManager.getClass().getName());
            Method method = connectivityManagerClazz.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable

            // invoke returns a boxed Boolean that is unboxed here; any caught failure before this
            // point leaves res at its initial false.
            res = (Boolean) method.invoke(connectivityManager);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "isMobileDataEnabled: ClassNotFoundException");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "isMobileDataEnabled: InvocationTargetException");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "isMobileDataEnabled: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "isMobileDataEnabled: IllegalAccessException");
        }

        return res;
    }

    /**
     * Change the status of the mobile network.
     *
     * @param enabled If the status to be changed will be enable or not.
     */
    public static void setMobileDataEnabled(boolean enabled) {
        Context appContext = SmartCompanionApplication.getAppContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        Class connectivityManagerClass = null;

        try {
            Field f = null;
            connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
            // The setter is looked up on the class of the object held in mService, not on
            // ConnectivityManager, so both the field and the method must exist for the call to
            // take effect.
            f = connectivityManagerClass.getDeclaredField("mService");
            f.setAccessible(true);

            Object object = f.get(connectivityManager);
            // As above, getDeclaredMethod only sees methods declared directly on this runtime
            // class.
            Class realObject = Class.forName(object.getClass().getName());

            Method method = realObject.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);

            method.invoke(object, enabled);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "changeMobileDataState: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "changeMobileDataState: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "changeMobileDataState: IllegalAccessException");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "changeMobileDataState: NoSuchFieldException");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "changeMobileDataState: InvocationTargetException");
        }
    }

    /**
     * Change the status of the internal wifi.
     *
     * @param enabled If the status to be changed will be enabled or not.
     */
    public static void setWifiState(boolean enabled) {
        Context appContext = SmartCompanionApplication.getAppContext();
        WifiManager wifiManager = (WifiManager)
                appContext.getSystemService(Context.WIFI_SERVICE);

        // setWifiEnabled is called only when the requested state differs from the current one, so
        // repeating a call with the same value does nothing.
        if (enabled != wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(enabled);
        }
    }

    public static boolean isWifiEnabled() {
        Context appContext = SmartCompanionApplication.getAppContext();
        WifiManager wifiManager = (WifiManager)
                appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
}

/*
 * Turns telephony callbacks into a signal level of 0 to 4 bars for a GaugeObserver.
 * onServiceStateChanged broadcasts and stores each state, and while the phone is out of service
 * the level is forced to 0. onSignalStrengthsChanged picks a path by phone type: GSM phones split
 * into LTE and other networks, and every other type yields 0. Each path ends in updateLevel, which
 * stores the level and notifies the gauge only on a change. Several readings come from non-public
 * SignalStrength getters called by reflection, tried in turn until one succeeds.
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.GaugeObserver;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.sensors.NetworkState;

public class SignalStrengthListener extends PhoneStateListener {

    private Context context;

    private static final String TAG = "g";

    private GaugeObserver gaugeSink;

    /**
     * Starts as in service, so signal readings are handled before the first service-state callback
     * arrives.
     */
    private int serviceState = ServiceState.STATE_IN_SERVICE;

    /**
     * Starts at 0, so a first reading of 0 does not notify the gauge.
     */
    private int signalLevel;

    public SignalStrengthListener(Context ctx, GaugeObserver obs) {
        this.context = ctx;
        this.gaugeSink = obs;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        AppLog.logDebugWithTag(TAG, "onServiceStateChanged " + serviceState.getState());
        // Sent for every callback, including repeats of the same state.
        Intent intent = new Intent("pt.fraunhofer.action.SERVICE_STATE");
        intent.putExtra("EXTRA_SERVICE_STATE", serviceState.getState());
        context.sendBroadcast(intent);
        this.serviceState = serviceState.getState();
        // Leaving service clears the level at once instead of waiting for the next signal reading.
        if (!isInService()) {
            updateLevel(0);
        }
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        if (!isInService()) {
            updateLevel(0);
            AppLog.logDebugWithTag(TAG, "serviceState (" + serviceState + ") != ServiceState.STATE_IN_SERVICE");
            return;
        }


        int phoneType = manager.getPhoneType();

        AppLog.logDebugWithTag(TAG, "Phone type: " + phoneType);

        // CDMA, SIP and unrecognised phone types all end in level 0 through the branches below.
        if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            handleNetworkSignal(manager, signalStrength);
        } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            handleCdmaSignal(manager, signalStrength);
        } else if (phoneType == TelephonyManager.PHONE_TYPE_SIP) {
            handleSipSignal(manager, signalStrength);
        } else {
            updateLevel(0);
        }
    }

    protected boolean isInService() {
        return serviceState == ServiceState.STATE_IN_SERVICE;
    }

    private void handleNetworkSignal(TelephonyManager manager, SignalStrength signalStrength) {
        int networkType = manager.getNetworkType();
        AppLog.logDebugWithTag(TAG, "Network type: " + networkType);
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            handleLteSignal(manager, signalStrength);
        } else {
            handleGsmSignal(manager, signalStrength);
        }
    }

    private void handleLteSignal(TelephonyManager manager, SignalStrength signalStrength) {
        int level = lteSignalLevel(manager, signalStrength);
        updateLevel(level);
    }

    @SuppressLint("NewApi")
    private int lteSignalLevel(TelephonyManager manager, SignalStrength signalStrength) {
        int level = -1;
        // From API 17, the first registered LTE cell's own level is returned directly. With no
        // registered LTE cell, or an exception while iterating, control falls through to the
        // getters below.
        if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            if (manager.getAllCellInfo() != null) {
                try {
                    for (CellInfo cinfo : manager.getAllCellInfo()) {
                        if (cinfo != null && cinfo.isRegistered() && cinfo instanceof CellInfoLte) {
                            return ((CellInfoLte) cinfo).getCellSignalStrength().getLevel();
                        }
                    }
                } catch (Exception ex) {
                    AppLog.logErrorWithTag(TAG, "Unable to obtain cell signal information: " + ex.getMessage());
                }
            }
        }
        // fall back to hidden SignalStrength getters, which differ between devices
        try {
            // Each getter is tried only if the previous one threw, including NoSuchMethodException
            // on devices that lack it. The ASU reading goes through levelToBars and the dBm
            // reading through convertDbmToBars. The last two getters only log, so when the first
            // three fail the method returns -1.
            level = invokeIntGetter(signalStrength, "getLteLevel");
            AppLog.logDebugWithTag(TAG, "Got signal with SignalStrength#getLteLevel");
        } catch (Exception e) {
            try {
                level = invokeIntGetter(signalStrength, "getLteAsuLevel");
                level = this.levelToBars(level);
                AppLog.logDebugWithTag(TAG, "Got signal with SignalStrength#getGsmLevel");
            } catch (Exception ex) {
                try {
                    level = invokeIntGetter(signalStrength, "getLteDbm");
                    level = convertDbmToBars(level);
                    AppLog.logDebugWithTag(TAG, "Got signal with SignalStrength#getLteDbm");
                } catch (Exception ex1) {
                    try {
                        AppLog.logDebugWithTag(TAG, "getLteSignalStrength: " + invokeIntGetter(signalStrength, "getLteSignalStrength"));
                    } catch (Exception e2) {
                        try {
                            AppLog.logDebugWithTag(TAG, "getLteRsrp: " + invokeIntGetter(signalStrength, "getLteRsrp"));
                        } catch (Exception e3) {
                            AppLog.logErrorWithTag(TAG, "Unable to obtain cell signal information: " + e3.getMessage());
                        }
                    }
                }
            }
        }
        return level;
    }

    private void handleGsmSignal(TelephonyManager manager, SignalStrength signalStrength) {
        int signalLevel = signalStrength.getGsmSignalStrength();
        AppLog.logDebugWithTag(TAG, "Signal strength value: " + signalLevel);
        // Values of 2 or less and 99 go to computeGsmBars. The rest use the same thresholds as
        // levelToBars: 12 or more gives 4, 8 to 11 gives 3, 5 to 7 gives 2, and 3 or 4 gives 1.
        if (signalLevel <= 2 || signalLevel == 99) {
            // get signal bar instead
            signalLevel = computeGsmBars(signalStrength);
            AppLog.logDebugWithTag(TAG, "Signal bar number: " + signalLevel);
        } else if (signalLevel >= 12) {
            signalLevel = 4;
        } else if (signalLevel >= 8) {
            signalLevel = 3;
        } else if (signalLevel >= 5) {
            signalLevel = 2;
        } else {
            signalLevel = 1;
        }
        updateLevel(signalLevel);
    }

    private void handleCdmaSignal(TelephonyManager manager, SignalStrength signalStrength) {
        int level = 0;
        updateLevel(level);
    }

    private void handleSipSignal(TelephonyManager manager, SignalStrength signalStrength) {

        int level = 0;
        updateLevel(level);
    }

    private int computeGsmBars(SignalStrength signalStrength) {
        int signal = -1;
        try {
            // Bar-count getters come first and are used unchanged; the ASU and dBm fallbacks are
            // converted to bars. If every attempt throws, -1 is returned and passed on to
            // updateLevel.
            signal = invokeIntGetter(signalStrength, "getGsmSignalBar");
            AppLog.logDebugWithTag(TAG, "Got signal with SignalStrength#getGsmSignalBar");
        } catch (Exception e) {
            try {
                signal = invokeIntGetter(signalStrength, "getGsmLevel");
                AppLog.logDebugWithTag(TAG, "Got signal with SignalStrength#getGsmLevel");
            } catch (Exception e1) {
                try {
                    signal = this.gsmAsuBars(signalStrength);
                    AppLog.logDebugWithTag(TAG, "Got signal with SignalStrength#getGsmAsuLevel");
                } catch (Exception e2) {
                    try {
                        signal = gsmDbmBars(signalStrength);
                        AppLog.logDebugWithTag(TAG, "Got signal with SignalStrength#getGsmDbm");
                    } catch (Exception e3) {
                        AppLog.logDebugWithTag(TAG, "Signal unavailable");
                    }
                }
            }
        }
        return signal;
    }

    private int invokeIntGetter(SignalStrength signalStrength, String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getDeclaredMethod sees only methods declared on the runtime class itself, not inherited
        // ones, and setAccessible lets non-public ones be called. A missing method, a null result
        // that fails to unbox or a non-Integer result all throw, and the callers move to the next
        // getter on any exception.
        Method method = signalStrength.getClass().getDeclaredMethod(methodName);
        method.setAccessible(true);
        Integer i = (Integer) method.invoke(signalStrength);
        return i;
    }

    private int gsmAsuBars(SignalStrength signalStrength) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return levelToBars(invokeIntGetter(signalStrength, "getGsmAsuLevel"));
    }

    private int gsmDbmBars(SignalStrength signalStrength) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return convertDbmToBars(invokeIntGetter(signalStrength, "getGsmDbm"));
    }

    private int convertDbmToBars(int dbm) {
        // Maps dBm onto the ASU scale before the bar thresholds. -89 dBm gives 24 / 2 = 12, which
        // is 4 bars; -105 gives 4, which is 1 bar; -113 gives 0 and so 0 bars.
        return this.levelToBars((dbm + 113) / 2);
    }

    private void updateLevel(int newSignalLevel) {
        // Repeated identical readings never reach the gauge; notifyGauge can still be called
        // directly to push the current level.
        if (newSignalLevel != signalLevel) {
            signalLevel = newSignalLevel;
            notifyGauge();
        } else {
            signalLevel = newSignalLevel;
        }
    }

    public int getLevel() {
        return this.signalLevel;
    }

    public void notifyGauge() {
        // Without an observer, changes are only stored and can be read through getLevel.
        if (this.gaugeSink != null) {
            this.gaugeSink.onNetworkChanged(new NetworkState(signalLevel));
        }
    }

    private int levelToBars(int level) {
        int result;
        // 99 is tested before the 12 threshold, so it yields 0 bars rather than 4.
        if (level <= 2 || level == 99) {
            result = 0;
        } else if (level >= 12) {
            result = 4;
        } else if (level >= 8) {
            result = 3;
        } else if (level >= 5) {
            result = 2;
        } else {
            result = 1;
        }
        return result;
    }
}

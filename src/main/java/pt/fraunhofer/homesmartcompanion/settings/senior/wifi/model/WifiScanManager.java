/*
 * Wraps the platform WifiManager. A Timer turns Wi-Fi on when needed and requests a scan every 7
 * seconds. Scan capability strings are parsed into security codes and WifiConfiguration bit sets.
 * Saved configurations are added, connected, looked up and removed by their double-quoted SSID. In
 * the usual flow, configureNetwork fills a new configuration through configureAuth and
 * connectWithConfig adds it, saves, and reconnects to the returned network id. cancelPeriodicScan
 * dereferences timer, so stopScan needs initScan to have run first.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class WifiScanManager {

    private static final String TAG = WifiScanManager.class.getSimpleName();
    private final WifiManager wifiManager;
    /**
     * Null before initScan and after stopScan.
     */
    private Timer timer;
    private static final long SCAN_INTERVAL_MS = TimeUnit.SECONDS.toMillis(7);

    public WifiScanManager(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void initScan(WifiConnectionHelper.ScanListener listener) {
        AppLog.logInfo(TAG, "#WifiScanManager initScan");
        schedulePeriodicScan(listener);
    }

    public void stopScan() {
        AppLog.logInfo(TAG, "#WifiScanManager stopScan");
        cancelPeriodicScan();
    }

    public void schedulePeriodicScan(WifiConnectionHelper.ScanListener listener) {
        timer = new Timer();
        WifiScanTask wifiScanTask = new WifiScanTask(listener);
        // First run after 500 ms, then every 7000 ms; the task runs on the Timer's own background
        // thread, so onScanStarted is called off the main thread.
        timer.scheduleAtFixedRate(wifiScanTask, 500 /*first run*/, SCAN_INTERVAL_MS /* every N milis */);
    }

    public void cancelPeriodicScan() {
        AppLog.logInfo(TAG, "Periodic Wifi scan STOPPED!");
        timer.cancel();
        timer.purge();
        timer = null;
    }

    private class WifiScanTask extends TimerTask {

        private final WifiConnectionHelper.ScanListener listener;

        public WifiScanTask(WifiConnectionHelper.ScanListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Checked on every tick, so Wi-Fi switched off by the user is turned back on while the
            // timer runs.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            triggerScan(listener);
        }
    }

    /**
     * onScanStarted fires even when startScan returns false or wifiManager is null; actual results
     * arrive later through the SCAN_RESULTS_AVAILABLE_ACTION broadcast.
     */
    public void triggerScan(WifiConnectionHelper.ScanListener listener) {
        if (wifiManager != null) {
            if (wifiManager.startScan()) {
                AppLog.logInfo(TAG, "Periodic Wifi scan started...");
            }
        }
        if (listener != null) {
            listener.onScanStarted();
        }
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    /**
     * Returns 1 at the first WPA/WEP token without TLS or SIM (or EAP below API 17), -1 if only
     * such excluded tokens were seen, else 0. Example: "[WPA2-EAP-TLS][WPA2-PSK-CCMP][ESS]" flags
     * the first token, then returns 1 at the second; "[WPA2-EAP-TLS][ESS]" gives -1; "[ESS]" gives
     * 0.
     */
    public static int getSecurityType(String results) {
        // The lazy group captures the text inside each bracket pair; text outside brackets is
        // ignored.
        final Pattern capabilities = Pattern.compile("\\[(.*?)\\]");
        final Matcher m = capabilities.matcher(results);
        boolean authNotSupportedFound = false;
        while (m.find()) {
            // NOTE: Certificate-based auth not supported and must continue looping while searching for supported
            // auth!!! (EAP-PEAP-TLS is not supported.)
            String result = m.group(1);
            if (result.startsWith("wpa") || result.startsWith("WPA")
                    || result.startsWith("wep") || result.startsWith("WEP")) {
                if (result.contains("TLS") || result.contains("tls")
                        || result.contains("SIM")
                        || result.contains("sim")
                        || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && result.contains("EAP"))) {
                    authNotSupportedFound = true;
                } else {
                    return 1;
                }
            }
        }
        return authNotSupportedFound ? -1 : 0;
    }

    // Returns 0 for an open network, -1 if no supported auth was found, else the input needed:
    // 2 WEP key, 3 PSK, 4 user/password.
    public Integer configureAuth(String results, WifiConfiguration config) {
        AppLog.logDebugWithTag(TAG, "configAuth for capabilities: " + results);
        // A caller's config is reused with all five bit sets cleared, so earlier settings do not
        // mix in. A null config gets a new instance that is never returned, so then only the code
        // reaches the caller.
        if (config != null) {
            config.allowedAuthAlgorithms.clear();
            config.allowedGroupCiphers.clear();
            config.allowedKeyManagement.clear();
            config.allowedPairwiseCiphers.clear();
            config.allowedProtocols.clear();
        } else {
            config = new WifiConfiguration();
        }
        AppLog.logDebugWithTag(TAG, "we here");
        Integer configFeedback = 0;
        boolean configDone= false;
        boolean onlyPapAuth = false;
        final Pattern capabilities = Pattern.compile("\\[(.*?)\\]");
        final Matcher m = capabilities.matcher(results);
        while (m.find()) {
            String authType = m.group(1);
            AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - starting parse");
            // SUPPORTED AUTH' CHECK
            if (TextUtils.isEmpty(authType) || !(authType.startsWith("wpa") || authType.startsWith("WPA")
                    || authType.startsWith("wep") || authType.startsWith("WEP"))) {
                AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - Capability pass without supported creds...");
                continue;
            } else {
                AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - Capability pass with supported auth");
            }
            // For example "WPA2-PSK-CCMP" gives type "WPA2", keyMgmt "PSK" and pairCiph "CCMP".
            // Non-WEP tokens must have at least three dash-separated parts, because opts[1] and
            // opts[2] are read below.
            String[] opts = authType.split("-");
            String type = opts[0];
            // NOTE: allowedAuthAlgorithms field only applies to WEP
            if (type.contains("EAP")) {
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.LEAP);
                AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - EAP auth: prompting USER/PASS");
                configDone = true;
                configFeedback = 4;
            }
            else if (type.contains("WPA")) {
                // Only marks the token as handled; the returned code comes from the key-management
                // check that follows.
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configDone = true;
                AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - WPA Auth: prompting ASCII PSK");
            }
            else if (type.contains("WEP")) {
                // NO PAP-AUTH NEEDED, DIRECTLY VALIDATE WEP KEY
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                // WEP returns 2 at once, so later tokens are never examined and opts[1]/opts[2]
                // are not read.
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - WEP Auth: prompting ASCII/Hex PSK");
                return 2;
            }

            String keyMgmt = opts[1];
            String pairCiph = opts[2];

            if (keyMgmt.contains("EAP") && (type.contains("WPA") || type.contains("WPA2"))) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                // AUTH + KEY-MANAGEMENT CHECK!!! EAP ONLY WORKS ON MODERN DEVICES!!!
                AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - keyMgmt EAP!");
                // At or below API 17, configDone is cleared, so the token ends up counted as
                // unsupported at the bottom of the loop unless a later token succeeds.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configDone = true;
                    configFeedback = 4;
                } else {
                    configDone = false;
                    configFeedback = 4;
                }
            }

            else if ((type.contains("WPA") || type.contains("WPA2")) && keyMgmt.contains("PSK")) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - keyMgmt WPA_PSK");
                configDone = true;
                configFeedback = 3;
            }
            else if (keyMgmt.contains("IEEE802.1X")) {
                AppLog.logDebugWithTag(TAG, "802.1x certificate-based key management not supported, continuing!");
                configDone = false;
                onlyPapAuth = true;
                continue;
            }

            // PAIRWISE CIPHER SUUPORT
            if (pairCiph.contains("CCMP")) {
                // AES in security terms
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - pairwise cipher CCMP");
            } else if (pairCiph.contains("TKIP")) {
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - pairwise cipher TKIP ");
            }
            AppLog.logDebugWithTag(TAG, "WifiConfiguration Auth - Parsed one pass till end!");
            // The first fully handled token ends parsing. For example,
            // "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" yields WPA_PSK, TKIP and code 3 from the first token
            // alone.
            if(configDone){
                break;
            } else {
                onlyPapAuth = true;
                continue;
            }
        }

        // Reached when no WPA/WEP token exists at all, e.g. "[ESS]", so the config is made open.
        if(!configDone && !onlyPapAuth){
            AppLog.logDebugWithTag(TAG, "DIDN'T FIND SUPPORTED AUTH CAPABILITY!!! FREE NET");
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
            return 0;
        }
        // Only unsupported tokens were found, e.g. "[WPA2-EAP-CCMP]" at or below API 17.
        if(!configDone) {
            return -1;
        }
        return configFeedback;
    }

    /**
     * When a saved config exists, wifiNetwork is left unchanged. Otherwise the config built here
     * is stored on wifiNetwork, where connectWithConfig can pick it up.
     */
    public Integer configureNetwork(WifiNetwork wifiNetwork){
        AppLog.logInfo(TAG, "CAPABILITIES: " + wifiNetwork.getCapabilities());
        WifiConfiguration alreadySaved = findSavedConfig(wifiNetwork.getSsid());
        if(alreadySaved != null){
            return 0;
        }
        WifiConfiguration config = new WifiConfiguration();
        Integer configFeedback = configureAuth(wifiNetwork.getCapabilities(), config);
        config.status = WifiConfiguration.Status.ENABLED;
        // The platform stores SSIDs in double quotes; every lookup in this class compares against
        // the same quoted form.
        config.SSID = "\"" + wifiNetwork.getSsid() + "\"";
        wifiNetwork.setConfiguration(config);
        return configFeedback;
    }

    public int forgetNetwork(String targetSsid) {
        return disableForgetDisconnect(targetSsid);
    }

    /**
     * Returns -1 when Wi-Fi save or disconnect fails, or when some disable and some removal both
     * failed. Returns 1 when no removal failed, including when no config matched. Returns 0
     * when a removal failed but no disable did.
     */
    public int disableForgetDisconnect(String targetSsid){
        boolean removedError = false;
        boolean disabledError = false;
        String realSsid = "\"" + targetSsid + "\"";
        List<Integer> netIds = new ArrayList<>();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // A null list is treated as empty, so no config is touched and the result depends only on
        // save and disconnect.
        if (configs == null) {
            configs = new ArrayList<>();
        }
        for (WifiConfiguration config : configs) {
            if (config.SSID != null) {
                // Every config with a matching SSID is collected, so duplicate entries are all
                // removed.
                if (config.SSID.compareTo(realSsid) == 0) {
                    netIds.add(config.networkId);
                }
            }
        }
        for (Integer netId : netIds) {
            // Removal is attempted for each id even when disabling it failed.
            boolean removed = wifiManager.disableNetwork(netId);
            if (!removed){
                // disabledError becomes true once any disableNetwork call fails. removedError
                // below becomes true once any removeNetwork call fails.
                if(!disabledError){
                    disabledError = true;
                }
            }
            if (!wifiManager.removeNetwork(netId)) {
                if (!removedError) {
                    removedError = true;
                }
                AppLog.logInfo(TAG, "WifiScanManager - Externally configured network removal on MM+!!!");
            }
        }
        AppLog.logDebugWithTag(TAG, "disableForgetDisconnect - removedError: " + removedError);
        AppLog.logDebugWithTag(TAG, "disableForgetDisconnect - disabledError: " + disabledError);
        // saveConfiguration is called first and short-circuits the condition: when saving fails,
        // disconnect is not called and -1 is returned.
        if (wifiManager.saveConfiguration() && wifiManager.disconnect()) {
            if(removedError && disabledError){
                return -1;
            }
            else if(!removedError){
                return 1;
            }
            return 0;
        }
        AppLog.logDebugWithTag(TAG, "disableForgetDisconnect - could not save/disconnect!");
        return -1;
    }

    /**
     * authType is always 0, so no credential branch in connectWithConfig runs. A saved config is
     * re-added unchanged; with no saved config, a blank configuration without an SSID is added.
     */
    public void connect(Context ctx, String ssid) {
        WifiConfiguration savedConfig = getSavedConfig(ctx, ssid);
        int authType = 0;
        WifiConfiguration config = (savedConfig != null ? savedConfig : new WifiConfiguration());
        connectWithConfig(authType, config, "", "");
    }

    public void connectWithConfig(int authType, WifiConfiguration config, String password, String user){

        // The authType values match configureAuth's return codes: 2 WEP, 3 PSK, 4 user/password.
        if(authType == 3){
            // The platform expects an ASCII passphrase wrapped in double quotes, e.g. secret
            // becomes "secret".
            config.preSharedKey = "\"" + password + "\"";
            AppLog.logDebugWithTag(TAG, "WIFI connect WPAx PSK_INPUT");
        }
        else if(authType == 4){
            // At or below API 17 no enterprise settings are applied; buildEnterpriseConfig targets
            // API 18, the first level above that.
            if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                config.enterpriseConfig = buildEnterpriseConfig(user, password);
                AppLog.logDebugWithTag(TAG, "WIFI connect EAP USER_PASS_INPUT");
            }
        }

        else if(authType == 2){
            AppLog.logDebugWithTag(TAG, "WIFI connect WEP");
            // An empty password leaves the WEP keys untouched. A key of 10, 26 or 58 hex digits is
            // stored raw as hex; anything else, e.g. abcde, is quoted and taken as ASCII.
            if(password.length() != 0) {
                config.wepTxKeyIndex = 0;
                if(isValidWepKey(password)){
                    config.wepKeys[0] = password;
                } else {
                    config.wepKeys[0] = "\"".concat(password).concat("\"");
                }
            }
        }

        // addNetwork returns -1 on failure, and then reconnectNetwork is not called.
        int res = wifiManager.addNetwork(config);
        // Saved whether or not addNetwork succeeded.
        wifiManager.saveConfiguration();
        if (res != -1) {
            reconnectNetwork(res);
        }
    }

    public static boolean isConnectedTo(Context c, String targetSSID){
        WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo conn = wifi.getConnectionInfo();
        // Matches only when the association is complete, comparing against the quoted SSID that
        // WifiInfo reports for UTF-8 names.
        return conn != null && conn.getSupplicantState() == SupplicantState.COMPLETED &&
                conn.getSSID().contentEquals("\"" + targetSSID + "\"");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private WifiEnterpriseConfig buildEnterpriseConfig(String user, String password) {
        WifiEnterpriseConfig conf = new WifiEnterpriseConfig();
        // PEAP with the given identity and password.
        conf.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
        conf.setIdentity(user);
        conf.setPassword(password);
        return conf;
    }

    private void reconnectNetwork(int res){
        // Disconnecting first lets enableNetwork with attemptConnect true disable the other
        // networks, and reconnect then joins the new id.
        wifiManager.disconnect();
        wifiManager.enableNetwork(res, true);
        wifiManager.reconnect();
    }

    /**
     * A null or empty SSID returns false. Configs with status DISABLED are skipped, so one enabled
     * match among duplicates is enough.
     */
    public boolean hasEnabledSavedConfig(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        AppLog.logDebugWithTag(TAG, "Checking if Enabled saved config for ssid exists: " + ssid);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null) {
                    if (config.SSID.compareTo("\"" + ssid + "\"") == 0) {
                        if(config.status != WifiConfiguration.Status.DISABLED){
                            AppLog.logDebugWithTag(TAG, "Enabled Saved config for ssid exists for " + ssid);
                            return true;
                        }
                    }
                }
            }
        }
        AppLog.logDebugWithTag(TAG, "Enabled saved config for ssid DOES NOT exist for " + ssid);
        return false;
    }

    /**
     * Uses its own WifiManager from the given Context and returns the first match whatever its
     * status; it matches the same way as findSavedConfig.
     */
    public static WifiConfiguration getSavedConfig(Context c, String ssid) {
        WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null) {
                    if (config.SSID.compareTo("\"" + ssid + "\"") == 0)
                    {
                        return config;
                    }
                }
            }
        }
        return null;
    }

    public WifiConfiguration findSavedConfig(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null) {
                    if (config.SSID.compareTo("\"" + ssid + "\"") == 0) {
                        return config;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Accepts only hex strings of length 10, 26 or 58. For example, "0123456789" passes,
     * "012345678G" fails at its last character, and null fails.
     */
    private static boolean isValidWepKey(String password) {
        if(password == null){
            return false;
        }
        int length = password.length();
        // WEP-40, WEP-104, and some vendors supporting 256-bit WEP
        if (length != 10 && length != 26 && length != 58) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char c = password.charAt(i);
            if ((c < '0' || c > '9') && (c < 'a' || c > 'f') && (c < 'A' || c > 'F')) {
                return false;
            }
        }
        return true;
    }

    public static class ScanResultComparator implements Serializable, Comparator<ScanResult> {

        private static final long serialVersionUID = 93L;

        private String mConnectedSsid = null;

        public ScanResultComparator(String connectedSsid) {
            mConnectedSsid = connectedSsid;
        }

        /**
         * The connected SSID sorts first; if both or neither side match, the order is ascending by
         * level. Levels are negative dBm, so -80 sorts before -40 and the weaker network comes
         * first.
         */
        @Override
        public int compare(ScanResult lhs, ScanResult rhs) {
            // If connected, bubble connected network to top of list
            if (mConnectedSsid != null) {
                // If both sides match, they are ordered by level below.
                if (lhs.SSID.compareTo(mConnectedSsid) == 0 && rhs.SSID.compareTo(mConnectedSsid) != 0) {
                    return -1;
                }
                if (rhs.SSID.compareTo(mConnectedSsid) == 0 && lhs.SSID.compareTo(mConnectedSsid) != 0) {
                    return 1;
                }
            }

            // Otherwise by signal levels.
            return (lhs.level - rhs.level);
        }
    }

    /**
     * Returns null unless the supplicant state is COMPLETED; the SSID is as WifiInfo reports it,
     * quoted for UTF-8 names.
     */
    public String getConnectedSsid() {
        WifiInfo conInfo = wifiManager.getConnectionInfo();
        if (conInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            return conInfo.getSSID();
        }
        return null;
    }

}

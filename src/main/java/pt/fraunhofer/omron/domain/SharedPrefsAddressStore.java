/*
 * Persists the Bpm and scale addresses in a SharedPreferences instance, one string key per device,
 * and every change is written with apply().
 */
package pt.fraunhofer.omron.domain;

import android.content.SharedPreferences;

/**
 * Stores the MAC addresses of the Omron devices in Shared Preferences
 */
public class SharedPrefsAddressStore implements DeviceAddressStore {

    private static final String TAG = "h";
    private final SharedPreferences prefs;

    public SharedPrefsAddressStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void setBpmAddress(String address) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString("OmronBpmMac", address).apply();
    }

    @Override
    public String getBpmAddress() {
        return prefs.getString("OmronBpmMac", "");
    }

    @Override
    public void setScaleAddress(String address) {
        prefs.edit().putString("OmronScaleMac", address).apply();
    }

    @Override
    public String getScaleAddress() {
        return prefs.getString("OmronScaleMac", "");
    }

    @Override
    public void clearBpmAddress() {
        // Clearing stores the same value the getters use as their default, so a cleared address
        // reads exactly like one that was never set.
        prefs.edit().putString("OmronBpmMac", "").apply();
    }

    @Override
    public void clearScaleAddress() {
        prefs.edit().putString("OmronScaleMac", "").apply();
    }
}

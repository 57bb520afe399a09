package pt.fraunhofer.license_manager.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import pt.fraunhofer.license_manager.LicenseManager;
import pt.fraunhofer.license_manager.pojo.FhpLicense;

/**
 * The license in force, kept in the license manager's preferences. getInstance() reads it anew on
 * each call and is null while none is stored; changes made through this class are stored at once.
 */
public class ActiveLicense extends License {

    private static final String PREFERENCES = "license_manager";
    private static final String KEY_LICENSE = "active_license";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** True when the stored record could not be read back. */
    private boolean storeRemote;
    /** Set once the instance stands for the stored record, so that its changes are saved. */
    private boolean stored;

    public ActiveLicense() {
        super();
    }

    private ActiveLicense(FhpLicense license) {
        super(license);
    }

    public static ActiveLicense getInstance() {
        String json = preferences().getString(KEY_LICENSE, null);
        if (json == null) {
            return null;
        }
        ActiveLicense license;
        try {
            license = MAPPER.readValue(json, ActiveLicense.class);
        } catch (IOException e) {
            license = new ActiveLicense();
            license.storeRemote = true;
        }
        license.stored = true;
        return license;
    }

    public static void clear() {
        preferences().edit().remove(KEY_LICENSE).apply();
    }

    /** Ends the license in force now (a copy of the default one when none is stored). */
    public static void expireLicense() {
        ActiveLicense license = getInstance();
        if (license == null) {
            license = new ActiveLicense();
        }
        license.setExpirationDate(System.currentTimeMillis() - 1);
        license.save();
    }

    /** A provisional copy of the default license that ends at the given time. */
    public static void createWithExpiration(long expirationDate) {
        ActiveLicense license = new ActiveLicense();
        license.setExpirationDate(expirationDate);
        license.save();
    }

    public static void resetToDefault() {
        new ActiveLicense().save();
    }

    /** Stores a license just received; its arrival is the last response. */
    public static void replaceLicense(License newLicense) {
        ActiveLicense license = new ActiveLicense(newLicense);
        license.setLastResponseTimestamp(System.currentTimeMillis());
        license.save();
    }

    @JsonIgnore
    public boolean isStoreRemote() {
        return storeRemote;
    }

    @JsonIgnore
    public boolean isExpired() {
        return getExpirationDate() < System.currentTimeMillis();
    }

    public int incrementFailedCommunications() {
        setFailedCommunicationsCounter(getFailedCommunicationsCounter() + 1);
        save();
        return getFailedCommunicationsCounter();
    }

    @Override
    public void setLastRequestTimestamp(long lastRequestTimestamp) {
        super.setLastRequestTimestamp(lastRequestTimestamp);
        if (stored) {
            save();
        }
    }

    private void save() {
        try {
            preferences().edit().putString(KEY_LICENSE, MAPPER.writeValueAsString(this)).apply();
            stored = true;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences preferences() {
        return LicenseManager.getInstance().getContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

package pt.fraunhofer.homesmartcompanion.settings.advanced.updaters;

import android.text.TextUtils;

import java.util.Set;

import pt.fraunhofer.contacts.util.EmergencyNumbers;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionFeatures;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IEmergencySettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.LauncherUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Class responsible for reactively applying remotely-initiated changes of Emergency settings
 */

public class EmergencyNumberUpdater implements DatabaseObserver {

    private static final String tag = ActivityMonitoringUpdater.class.getSimpleName();

    private final IEmergencySettings settings;

    private String emergencyNumber;

    @Override
    public boolean isLoading() {
        return true;
    }

    public EmergencyNumberUpdater(IEmergencySettings settings) {
        this.settings = settings;
        loadEmergencyNumber();
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {
        AppLog.logDebugWithTag(tag, "update(): checking for document changes");
        // Must run before loadEmergencyNumber, while emergencyNumber still holds the previous
        // value. Loading first would write the rejected number back.
        restoreEmergencyNumber();
        loadEmergencyNumber();
        applyContactsSync();
        AppLog.logDebugWithTag(tag, "update(): finished");
    }

    /**
     * Invokes sync to the emergency numbers if the app is in the launcher
     */
    private void applyContactsSync() {
        // This only ever makes the special app visible; it never hides it.
        final boolean entered = LauncherUtils.isAppInLauncher();
        if (entered) {
            LauncherUtils.setSpecialAppVisible(true);
        }
    }

    private void loadEmergencyNumber() {
        this.emergencyNumber = settings.getEmergencyNumber();
    }

    /**
     * Ensures that the emergency number cannot be changed to a non-emergency number. In this case,
     * restore the previous emergency number, or "112" if there was none.
     *
     * Only applies when the subscription includes this feature.
     */
    private void restoreEmergencyNumber() {
        if (SubscriptionFeatures.includesEmergencyNumberLock()) {
            if (!isEmergencyContact(settings.getEmergencyNumber())) {
                // TextUtils.isEmpty also covers a null previous number, so "112" is used then.
                final String phoneNumber = TextUtils.isEmpty(emergencyNumber) ? "112"
                        : this.emergencyNumber;
                settings.setEmergencyNumber(phoneNumber);
                settings.saveAsync();
            }
        }
    }

    private boolean isEmergencyContact(String input) {
        final Set<String> emergencyNumbers = EmergencyNumbers.getEmergencyNumbers();
        // This is an exact string match against the list. A number written with a different format
        // does not count as an emergency contact.
        return emergencyNumbers.contains(input);
    }

}

package pt.fraunhofer.homesmartcompanion.settings.advanced.observers;

import android.text.TextUtils;

import o.EmergencyNumbers;
import o.Configs;
import o.LauncherHelper;
import o.Logger;

import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.FlavorSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IEmergencySettings;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelInstanceObserver;

/**
 * This is used to listen for and act on changes to the
 * {@link IEmergencySettings}.
 * Specifically, parameters regarding emergency calls.
 */
public class EmergencySettingsObserver implements IDatabaseModelInstanceObserver {

    private static final String TAG = EmergencySettingsObserver.class.getSimpleName();

    private final IEmergencySettings mSettings;
    /**
     * Last accepted number; it is the fallback when a new number is rejected.
     */
    private String mPreviousEmergencyNumber;

    /**
     * Constructor.
     *
     * @param settings settings object to observe
     */
    public EmergencySettingsObserver(IEmergencySettings settings) {
        mSettings = settings;
        capturePreviousState();
    }

    @Override
    public void update(boolean isUpdateFromLocalDb) {
        Logger.debug(TAG, "update(): checking for document changes");
        // Validation runs before the snapshot, so a rejected number is replaced before it could
        // become the fallback.
        handleDocumentChange();
        capturePreviousState();
        notifyLauncher();
        Logger.debug(TAG, "update(): finished");
    }

    @Override
    public boolean isObservingLocalUpdates() {
        return true;
    }

    /**
     * Notifies the launcher about the changes done in the settings, if it is running.
     */
    private void notifyLauncher() {
        if (LauncherHelper.isRunning()) {
            LauncherHelper.setRunning(true);
        }
    }

    /**
     * Captures the current state of the instance settings object.
     */
    private void capturePreviousState() {
        mPreviousEmergencyNumber = mSettings.getEmergencyNumber();
    }

    /**
     * Reverts the emergency number to its previous value, or to the default one, if the new number is not valid.
     */
    private void handleDocumentChange() {
        Configs config = FlavorSettings.CONFIGS;
        if (!checkValidEmergencyNumber(mSettings.getEmergencyNumber())) {
            // A rejected number reverts to the previous one, or to 112 when the previous one is
            // null or empty, and the result is saved.
            mSettings.setEmergencyNumber(TextUtils.isEmpty(mPreviousEmergencyNumber) ? "112" : mPreviousEmergencyNumber);
            mSettings.saveAsync();
        }
    }

    /**
     * Method which checks if the provided string corresponds to a valid emergency number
     *
     * @param phoneNumber the phone number to check
     * @return {@code true} if the phone number is valid, {@code false} if not.
     */
    private boolean checkValidEmergencyNumber(String phoneNumber) {
        // Only an exact match with an entry of the list counts as valid; the string is not
        // normalised first.
        return EmergencyNumbers.getValidNumbers().contains(phoneNumber);
    }
}

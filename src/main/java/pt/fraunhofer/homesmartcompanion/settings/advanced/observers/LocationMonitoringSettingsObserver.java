package pt.fraunhofer.homesmartcompanion.settings.advanced.observers;

import o.cN;
import o.cU;
import o.eT;
import o.pI;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelInstanceObserver;

/**
 * Simple observer to intercept when the server updates the settings data related to location monitoring.
 */
public class LocationMonitoringSettingsObserver implements IDatabaseModelInstanceObserver
{
    private static final String TAG = LocationMonitoringSettingsObserver.class.getSimpleName();

    private final ILocationMonitoringSettings mSettings;

    // Fields to capture the current state of the model when it starts listening for changes
    private boolean mPrevLocationMonitoring;
    private boolean mPrevPoiMonitoring;

    public LocationMonitoringSettingsObserver(final ILocationMonitoringSettings settings)
    {
        this.mSettings = settings;
        // Snapshot at construction so the first update() compares against the values held when
        // observing began; otherwise both flags start false and any setting already on would look
        // like a server toggle.
        this.capturePreviousState();
    }

    @Override
    public void update(final boolean initialFetch)
    {
        pI.ˊ(TAG, "update(): checking for document changes");
        this.handleDocumentChange();
        // Re-capture after handling so the next update only reacts to new changes. This also
        // records values forced back to false above, so those local corrections are not read as
        // server toggles next time.
        this.capturePreviousState();
        pI.ˊ(TAG, "update(): finished");
    }

    @Override
    public boolean isObservingLocalUpdates()
    {
        return false;
    }

    private void handleDocumentChange()
    {
        final cU gpsManager = cN.ॱ().ˊ;
        // The snapshot is still refreshed in update() after this early return, so the change seen
        // now is not acted on by a later update either.
        if (gpsManager == null)
        {
            final String msg = "GpsManager can't be null!";
            pI.ˎ(TAG, msg);
            final Throwable throwable = new Exception("MANUAL ACRA report: " + msg);
            eT.ॱ.ˏ(TAG, throwable.getMessage());
            return;
        }

        // Server toggled the POI monitoring ON/OFF
        if (mSettings.isPoiMonitoring() != mPrevPoiMonitoring)
        {
            pI.ˊ(TAG, "Toggling POI monitoring from the server side, new value: " + mSettings.isPoiMonitoring());

            // If we're turning on, enable it only if we really can enable the monitoring.
            if (mSettings.isPoiMonitoring())
            {
                // POI monitoring needs at least one POI; with none, the server value is reverted
                // here and saved back.
                if (gpsManager.ˋ().ॱ.size() > 0)
                {
                    gpsManager.ˋ(true, false, mSettings);
                }
                else
                {
                    pI.ˏ(TAG, "POI monitoring can't be enabled with no POIs... Disabling it on both sides.");
                    mSettings.setPoiMonitoring(false);
                    mSettings.saveAsync();
                }
            }
            // If we're turning POI monitoring off, make sure to turn location monitoring off too
            else
            {
                // The POI block runs before the location block. Forcing location monitoring off
                // here lets the check below see it differ from mPrevLocationMonitoring (when that
                // was true) and turn it off in the GPS manager too.
                if (mSettings.isLocationMonitoring())
                {
                    mSettings.setLocationMonitoring(false);
                    mSettings.saveAsync();
                }
                gpsManager.ˋ(false, false, mSettings);
            }
        }

        // Server toggled the location monitoring ON/OFF
        if (mSettings.isLocationMonitoring() != mPrevLocationMonitoring)
        {
            pI.ˊ(TAG, "Toggling safezone monitoring from the server side, new value: " +
                    mSettings.isLocationMonitoring());

            // If we're turning on, enable it only if we really can enable the monitoring.
            if (mSettings.isLocationMonitoring())
            {
                // Location monitoring is started only when ᐝ is set; otherwise the server value is
                // reverted and saved back.
                if (gpsManager.ॱ().ᐝ != null)
                {
                    gpsManager.ˋ(true, false);
                }
                else
                {
                    pI.ˏ(TAG, "Location monitoring can't be enabled right now..disabling it on both sides.");
                    mSettings.setLocationMonitoring(false);
                    mSettings.saveAsync();
                }
            }
            // If we're turning location monitoring off, turn the location monitoring off
            else
            {
                gpsManager.ˋ(false, false);
            }
        }

        pI.ˊ(TAG, "update(): Finished the document update");
    }

    private void capturePreviousState()
    {
        mPrevLocationMonitoring = mSettings.isLocationMonitoring();
        mPrevPoiMonitoring = mSettings.isPoiMonitoring();
    }
}

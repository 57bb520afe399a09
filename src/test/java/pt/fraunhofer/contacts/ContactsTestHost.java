package pt.fraunhofer.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pt.fraunhofer.agenda.ModulesTestHost;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;

/**
 * The phone the contacts, calls and messages screens run on: a SIM with network, the contacts
 * provider, and the app after its start.
 */
public final class ContactsTestHost {

    private ContactsTestHost() {
    }

    public static SmartCompanionApplication prepare() {
        ModulesTestHost.enableClicks();
        ContactsProviderStandIn.install();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setNetworkOperatorName("Operator");
        SmartCompanionApplication app = Phone.setUp();
        settle();
        return app;
    }

    /** Taps the home screen's button of the app with that label; returns the screen it opened. */
    public static Intent tapOnHomeScreen(int label, Class<?> screen) {
        GridView grid = Phone.home().get().findViewById(R.id.launcherGridView);
        String name = RuntimeEnvironment.getApplication().getString(label);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((LauncherButton) grid.getAdapter().getItem(i)).getLabel())) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        return Phone.nextStarted(screen);
    }

    /** The app's process ends: its database is closed. */
    public static void stop() {
        if (SyncService.getDatabase() != null) {
            CouchManager.getInstance().stop();
        }
    }

    /** Runs what the screens left queued: queries, deletes, their answers and the next frame. */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }
}

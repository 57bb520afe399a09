package pt.fraunhofer.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;

/**
 * The phone the contacts, calls and messages screens run on: a SIM with network, the contacts
 * provider, and the app after its start.
 */
public final class ContactsTestHost {

    private ContactsTestHost() {
    }

    public static SmartCompanionApplication prepare() {
        ContactsProviderStandIn.install();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setNetworkOperatorName("Operator");
        SmartCompanionApplication app = Phone.setUp();
        settle();
        return app;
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

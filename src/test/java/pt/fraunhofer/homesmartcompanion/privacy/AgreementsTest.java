package pt.fraunhofer.homesmartcompanion.privacy;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import pt.fraunhofer.homesmartcompanion.PermissionsActivity;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.couch.IAgreementsDocument;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run agreements: until the senior accepts the EULA and the privacy policy, the home
 * screen hands over to the set-up, which shows the clauses page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementsTest {

    @Test
    public void theHomeScreenWaitsForTheAgreementsAndTheirAcceptanceIsKept() {
        Phone.setUp();
        PermissionsActivity setUp = Robolectric.buildActivity(PermissionsActivity.class,
                homeWith(false, false)).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(setUp).getNextStartedActivityForResult();
        assertEquals(AgreementsDialogActivity.class.getName(), asked.intent.getComponent().getClassName());

        AgreementsDialogActivity dialog = Robolectric.buildActivity(AgreementsDialogActivity.class, asked.intent).setup().get();
        // Data clause, EULA, first clause, privacy policy, second clause, marketing clause.
        for (int button : new int[]{R.id.actionButtonAccept, R.id.actionButtonPreviousNext, R.id.actionButtonAccept,
                R.id.actionButtonPreviousNext, R.id.actionButtonAccept, R.id.actionButtonAccept}) {
            assertFalse(dialog.isFinishing());
            dialog.findViewById(button).performClick();
        }

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        IAgreementsDocument agreements = SettingsManager.getInstance().getRepository().getAgreementsDocument();
        assertTrue(agreements.isEulaAccepted() && agreements.isPolicyAccepted() && agreements.isMarketingAccepted());
    }

    @Test
    public void anAcceptedEulaAloneStillLeadsToTheSetUp() {
        Phone.setUp();
        assertNotNull(homeWith(true, false));
    }

    /** The home screen opens with the EULA and the policy accepted or not: the set-up it starts. */
    private static Intent homeWith(boolean eulaAccepted, boolean policyAccepted) {
        IAgreementsDocument agreements = SettingsManager.getInstance().getRepository().getAgreementsDocument();
        agreements.setEulaAccepted(eulaAccepted);
        agreements.setPolicyAccepted(policyAccepted);
        agreements.saveSync();

        // Android skips the start of a screen that finishes while it is created.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        assertTrue(Robolectric.buildActivity(LauncherActivity.class, home).create().get().isFinishing());
        return Phone.nextStarted(PermissionsActivity.class);
    }
}

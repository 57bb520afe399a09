package pt.fraunhofer.homesmartcompanion.custom_activities;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pt.fraunhofer.falldetect.FallDetectionMainActivity;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.security.LicenseEventHandler;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;
import pt.fraunhofer.license_manager.model.SubscriptionLicense;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The screens of the subscription's apps: they open while the subscription holds their app, and
 * close with the upgrade notice once a licence change takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Test
    public void aLicenceDowngradeClosesThePremiumScreenWithTheUpgradeNotice() {
        SmartCompanionApplication app = Phone.setUp();
        LicenseEventHandler.updateSubscription(new SubscriptionLicense(SubscriptionType.COMPLETE.name(), 1L),
                new SubscriptionLicense(SubscriptionType.BASIC.name(), 1L));
        ShadowLooper.idleMainLooper();

        FallDetectionMainActivity screen = Robolectric.buildActivity(FallDetectionMainActivity.class).setup().get();

        assertTrue(screen.isFinishing());
        Intent notice = Phone.nextStarted(InformDialogActivity.class);
        assertEquals(app.getString(R.string.subscription_upgrade_required_dialog_info_message,
                screen.getAppFacade().getLabel(app)), notice.getStringExtra(InformDialogActivity.EXTRA_MESSAGE));
    }

    @Test
    public void aScreenOfASubscribedAppTakesTheSeniorsTouches() {
        Phone.setUp();
        FallDetectionMainActivity screen = Robolectric.buildActivity(FallDetectionMainActivity.class).setup().get();
        boolean[] touched = {false};
        listen(screen.findViewById(android.R.id.content), touched);

        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

        assertFalse(screen.isFinishing());
        assertTrue(touched[0]);
    }

    /** Notes a touch that reaches any view of the screen. */
    private static void listen(View view, boolean[] touched) {
        view.setOnTouchListener((touchedView, event) -> {
            touched[0] = true;
            return false;
        });
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listen(((ViewGroup) view).getChildAt(i), touched);
            }
        }
    }
}

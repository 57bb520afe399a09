package pt.fraunhofer.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import pt.fraunhofer.calls.dialer.ui.DialerKeypadActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void simWithNetwork() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setNetworkOperatorName("Operator");
    }

    /** The dial intent of another app resolves to the number pad through the manifest. */
    private InsertNumberActivity numberPad(String data) {
        Intent dial = new Intent(Intent.ACTION_DIAL, data == null ? null : Uri.parse(data))
                .putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 4);
        assertEquals(InsertNumberActivity.class.getName(),
                     app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1")), 0)
                             .activityInfo.name);
        return Robolectric.buildActivity(InsertNumberActivity.class, dial).setup().get();
    }

    @Test
    public void theNumberPadCallsTheTypedNumber() {
        InsertNumberActivity pad = numberPad("tel:912345678");
        assertEquals("912345678", ((TextView) pad.findViewById(R.id.number)).getText().toString());
        assertEquals("Call", ((TextView) pad.findViewById(R.id.button_confirm)).getText().toString());

        pad.findViewById(R.id.button_confirm).performClick();

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:912345678", call.getData().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        assertTrue(pad.isFinishing());
    }

    @Test
    public void anEmptyOrInvalidNumberIsExplainedAndNotCalled() {
        InsertNumberActivity pad = numberPad(null);
        pad.findViewById(R.id.button_confirm).performClick();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(InformDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertFalse(pad.isFinishing());

        pad = numberPad("tel:123456789012345678901");
        pad.findViewById(R.id.button_confirm).performClick();
        dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.invalid_phone_number), dialog.getStringExtra(InformDialogActivity.EXTRA_MESSAGE));
        assertFalse(pad.isFinishing());
    }

    /** A key's touch area is the text inside it; the debounced keys take one tap per frame. */
    private static void press(Activity keypad, int key) {
        ((ViewGroup) keypad.findViewById(key)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theInCallKeypadShowsAndSoundsEachKey() {
        DialerKeypadActivity keypad = Robolectric.buildActivity(DialerKeypadActivity.class).setup().get();
        press(keypad, R.id.buttonPad5);
        press(keypad, R.id.button_star);

        assertEquals("5*", ((TextView) keypad.findViewById(R.id.number)).getText().toString());
        assertEquals(ToneGenerator.TONE_DTMF_5, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(ToneGenerator.TONE_DTMF_S, ShadowToneGenerator.getPlayedTones().get(1).type());

        TextView close = (TextView) keypad.findViewById(R.id.button_confirm);
        assertEquals("Back to the call", close.getText().toString());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keypad.isFinishing());
    }
}

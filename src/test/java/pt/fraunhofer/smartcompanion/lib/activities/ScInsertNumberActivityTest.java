package pt.fraunhofer.smartcompanion.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class ScInsertNumberActivityTest {

    /** The keypad screen as the number entry screens of the app extend it. */
    public static class Keypad extends ScInsertNumberActivity {
    }

    private static Keypad open(int validation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Keypad.class)
                .putExtra(ScWriteTextActivity.TITLE_KEY, "Phone")
                .putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", validation);
        return Robolectric.buildActivity(Keypad.class, intent).setup().get();
    }

    private static void press(Activity screen, int... keys) {
        for (int key : keys) {
            View view = screen.findViewById(key);
            // a keypad key is tapped on its round label
            (view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : view).performClick();
        }
    }

    @Test
    public void typedDigitsAreShownAndConfirmed() {
        Keypad keypad = open(4);
        press(keypad, R.id.buttonPad9, R.id.buttonPad1, R.id.buttonPad2, R.id.buttonPad3, R.id.button_backspace);
        assertEquals("912", ((TextView) keypad.findViewById(R.id.number)).getText().toString());

        keypad.onActionButtonClick(null);
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
    }

    @Test
    public void aNumberTypedBeforeTurningThePhoneIsKeptWhenTypingGoesOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Keypad.class);
        ActivityController<Keypad> screen = Robolectric.buildActivity(Keypad.class, intent).setup();
        press(screen.get(), R.id.buttonPad9, R.id.buttonPad1, R.id.buttonPad2);
        screen.recreate();
        press(screen.get(), R.id.buttonPad3);
        assertEquals("9123", ((TextView) screen.get().findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void anEmptyRequiredNumberIsRefused() {
        Keypad keypad = open(4);
        keypad.onActionButtonClick(null);

        assertFalse(keypad.isFinishing());
        assertEquals(InformDialogActivity.class.getName(),
                shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSecretCodeShowsTheSplashForFiveSeconds() {
        Keypad keypad = open(-1);
        press(keypad, R.id.button_cardinal, R.id.buttonPad3, R.id.buttonPad4, R.id.buttonPad7, R.id.button_star);
        Intent splash = shadowOf(keypad).getNextStartedActivity();
        assertEquals(ScSplashScreenActivity.class.getName(), splash.getComponent().getClassName());

        ScSplashScreenActivity screen = Robolectric.buildActivity(ScSplashScreenActivity.class, splash).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }
}

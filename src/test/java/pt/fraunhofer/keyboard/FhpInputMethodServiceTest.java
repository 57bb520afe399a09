package pt.fraunhofer.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FhpInputMethodServiceTest.RecordingAudioManager.class)
public class FhpInputMethodServiceTest {

    /** Keeps the sound effects played, which the default shadow drops. */
    @Implements(AudioManager.class)
    public static class RecordingAudioManager extends ShadowAudioManager {
        static final List<Integer> effects = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            effects.add(effectType);
        }
    }

    private FhpInputMethodService service;
    private InputMethod method;
    private EditText field;

    /** Sets the keyboard settings as the settings screen stores them. */
    private void setSettings(boolean sound, boolean vibrate, boolean suggestions) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_sound), sound)
                .putBoolean(context.getString(R.string.key_vibrate), vibrate)
                .putBoolean(context.getString(R.string.key_suggestions), suggestions).commit();
    }

    /** Starts the service and shows it for a field, as the system does when the field is tapped. */
    private void start(int inputType) {
        RecordingAudioManager.effects.clear();
        service = Robolectric.setupService(FhpInputMethodService.class);
        method = (InputMethod) service.onCreateInputMethodInterface();
        // The token that attachToken hands the window (its display-area step is missing here).
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        focus(inputType);
        service.showWindow(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void focus(int inputType) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        EditorInfo info = new EditorInfo();
        method.startInput(field.onCreateInputConnection(info), info);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View area(int id) {
        return ((ViewGroup) service.getWindow().findViewById(id)).getChildAt(0);
    }

    /** Whether the service shows its candidates strip. */
    private boolean candidatesShown() {
        return service.getWindow().findViewById(android.R.id.candidatesArea).getVisibility() == View.VISIBLE;
    }

    private Keyboard keyboard() {
        return ((KeyboardView) area(android.R.id.inputArea)).getKeyboard();
    }

    private boolean hasKey(int code) {
        for (Keyboard.Key key : keyboard().getKeys()) {
            if (key.codes[0] == code) {
                return true;
            }
        }
        return false;
    }

    private void touch(View view, int action, int x, int y) {
        long time = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private void type(String keys) {
        for (char code : keys.toCharArray()) {
            tap(code == '<' ? Keyboard.KEYCODE_DELETE : code);
        }
    }

    private void tap(int code) {
        View view = area(android.R.id.inputArea);
        for (Keyboard.Key key : keyboard().getKeys()) {
            if (key.codes[0] == code) {
                touch(view, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2);
                touch(view, MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2);
                return;
            }
        }
        fail("No key " + code);
    }

    /** Taps the suggestion drawn after the given ones, as the candidate strip lays them out. */
    private void pickSuggestionAfter(String... before) {
        View candidates = area(android.R.id.candidatesArea);
        Paint paint = new Paint();
        paint.setTextSize(service.getResources().getDimensionPixelSize(R.dimen.candidate_font_height));
        int x = 5;
        for (String suggestion : before) {
            x += (int) paint.measureText(suggestion) + 5 * 16;
        }
        touch(candidates, MotionEvent.ACTION_DOWN, x, 5);
        candidates.draw(new Canvas(Bitmap.createBitmap(candidates.getWidth(), candidates.getHeight(),
                Bitmap.Config.ARGB_8888)));
        touch(candidates, MotionEvent.ACTION_UP, x, 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typesWithSuggestionsKeySoundAndVibration() {
        setSettings(true, true, true);
        start(InputType.TYPE_CLASS_TEXT);

        type("doc");
        assertEquals("doc", field.getText().toString());
        assertTrue(candidatesShown());

        pickSuggestionAfter("doc");
        assertEquals("doctor ", field.getText().toString());
        assertEquals(Arrays.asList(0, 0, 0), RecordingAudioManager.effects);
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void learnsThePickedTypedWord() {
        setSettings(false, false, true);
        start(InputType.TYPE_CLASS_TEXT);

        type("zorb");
        pickSuggestionAfter();
        type("zo");
        pickSuggestionAfter("zo");

        assertEquals("zorb zorb ", field.getText().toString());
    }

    @Test
    public void aLetterTypedAfterTappingTheEndOfAWordGoesAtItsEnd() {
        setSettings(false, false, true);
        start(InputType.TYPE_CLASS_TEXT);

        type("doc ");
        field.setSelection(3);
        service.onUpdateSelection(4, 4, 3, 3, -1, -1);
        type("s");

        assertEquals("docs ", field.getText().toString());
    }

    @Test
    public void feedbackFollowsTheSettingsAsTheyChange() {
        setSettings(false, false, false);
        start(InputType.TYPE_CLASS_TEXT);
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);

        type("a");
        assertTrue(RecordingAudioManager.effects.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(candidatesShown());

        setSettings(true, false, false);
        type("b <\n");
        assertEquals(Arrays.asList(0, 6, 7, 8), RecordingAudioManager.effects);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals("ab", field.getText().toString());
    }

    @Test
    public void showsTheLayoutOfTheField() {
        setSettings(false, false, false);
        start(InputType.TYPE_CLASS_TEXT);
        assertTrue(hasKey('q') && hasKey(Keyboard.KEYCODE_SHIFT));

        tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(hasKey('1') && hasKey('?'));
        tap(Keyboard.KEYCODE_ALT);
        assertTrue(hasKey('~'));
        tap(Keyboard.KEYCODE_ALT);
        assertTrue(hasKey('?'));
        tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(hasKey('q') && !hasKey('@'));

        focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertTrue(hasKey('@'));
        focus(InputType.TYPE_CLASS_NUMBER);
        assertTrue(hasKey(',') && !hasKey('q'));
        focus(InputType.TYPE_CLASS_PHONE);
        assertTrue(hasKey('#') && hasKey('*'));
        focus(InputType.TYPE_CLASS_DATETIME);
        assertTrue(hasKey(':'));
    }
}

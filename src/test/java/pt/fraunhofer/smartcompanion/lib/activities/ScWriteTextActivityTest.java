package pt.fraunhofer.smartcompanion.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class ScWriteTextActivityTest {

    private static final String VALIDATION = "pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA";

    @Before
    public void keyboardQuestionAnswered() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("glp_keyboard_question", true).commit();
    }

    private static ScWriteTextActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ScWriteTextActivity.class);
        return Robolectric.buildActivity(ScWriteTextActivity.class, intent).setup().get();
    }

    @Test
    public void returnsTheTypedNameWithTheCallersHint() {
        ScWriteTextActivity screen = open(new Intent()
                .putExtra(ScWriteTextActivity.TITLE_KEY, "Name")
                .putExtra(ScWriteTextActivity.HINT_RESOURCE_KEY, "Insert the name")
                .putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                .putExtra(VALIDATION, 5));
        EditText field = (EditText) screen.findViewById(R.id.write_text_small);
        assertEquals("Insert the name", field.getHint().toString());

        field.setText("Maria");
        screen.findViewById(R.id.button_confirm).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Maria", shadowOf(screen).getResultIntent().getStringExtra(ScWriteTextActivity.USER_INPUT_KEY));
    }

    @Test
    public void invalidTextOpensTheValidatorsMessageAndStays() {
        ScWriteTextActivity screen = open(new Intent().putExtra(VALIDATION, 3)
                .putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, "maria@"));
        screen.findViewById(R.id.button_confirm).performClick();

        assertFalse(screen.isFinishing());
        Intent dialog = shadowOf(screen).getNextStartedActivity();
        assertEquals(InformDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(screen.getString(R.string.invalid_email), dialog.getStringExtra(InformDialogActivity.EXTRA_MESSAGE));
    }

    @Test
    public void asksToEnableTheAppKeyboardUntilAnswered() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        ScWriteTextActivity screen = open(new Intent());

        Intent question = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuestionDialogActivity.class.getName(), question.getComponent().getClassName());
        shadowOf(screen).receiveResult(question, 10, null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("glp_keyboard_question", false));
    }
}

package pt.fraunhofer.homesmartcompanion;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The number pad for a caregiver's or the senior's own phone: it opens on the number it is given
 * and hands the edited number back.
 */
@RunWith(RobolectricTestRunner.class)
public class InsertNumberActivityTest {

    private static final String CAREGIVER = "pt.fraunhofer.homesmartcompanion.caregiver_phone_number";

    @Test
    public void theCaregiversNumberIsEditedAndHandedBack() {
        SmartCompanionApplication app = Phone.setUp();
        InsertNumberActivity pad = Robolectric.buildActivity(InsertNumberActivity.class,
                new Intent(app, InsertNumberActivity.class).putExtra(CAREGIVER, "91234567")).setup().get();
        assertEquals("91234567", ((TextView) pad.findViewById(R.id.number)).getText().toString());

        ((ViewGroup) pad.findViewById(R.id.buttonPad8)).getChildAt(0).performClick();
        pad.onActionButtonClick(null);

        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        Intent result = shadowOf(pad).getResultIntent();
        assertEquals("912345678", result.getStringExtra(CAREGIVER));
        assertEquals("912345678", result.getStringExtra("pt.fraunhofer.homesmartcompanion.my_phone_number"));
    }
}

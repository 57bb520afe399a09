package pt.fraunhofer.smartcompanion.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.fraunhofer.smartcompanion.lib.R;

@RunWith(RobolectricTestRunner.class)
public class ScActionButtonLinearLayoutSlidingActivityTest {

    private static final String KEY = "pt.fraunhofer.smartcompanion.lib.";

    private static ScActionButtonLinearLayoutSlidingActivity open() {
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), ScActionButtonLinearLayoutSlidingActivity.class)
                .putExtra(KEY + "ACTION_BUTTON_LABEL_STRING_ARRAY_KEY", new String[]{"Edit", "Delete"})
                .putExtra(KEY + "ACTION_BUTTON_LABEL_DRAWABLE_ID_ARRAY_KEY", new int[]{R.drawable.ic_check, R.drawable.ic_delete})
                .putExtra(KEY + "ACTION_BUTTON_CANCEL_PROPERTIES_USE_DEFAULT_KEY", true);
        return Robolectric.buildActivity(ScActionButtonLinearLayoutSlidingActivity.class, menu).setup().get();
    }

    @Test
    public void showsTheGivenOptionsAndReturnsTheChosenOne() {
        ScActionButtonLinearLayoutSlidingActivity menu = open();
        assertEquals("Delete", ((TextView) menu.findViewById(R.id.actionButton2)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.actionButton3).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.actionButtonCancel).getVisibility());

        menu.findViewById(R.id.actionButton2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        assertEquals(1, shadowOf(menu).getResultIntent().getIntExtra(KEY + "OPTION_RESULT_KEY", -1));

        ScActionButtonLinearLayoutSlidingActivity cancelled = open();
        cancelled.findViewById(R.id.actionButtonCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertFalse(shadowOf(cancelled).getResultIntent().hasExtra(KEY + "OPTION_RESULT_KEY"));
    }
}

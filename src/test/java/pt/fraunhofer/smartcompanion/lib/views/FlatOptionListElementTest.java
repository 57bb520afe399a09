package pt.fraunhofer.smartcompanion.lib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.fraunhofer.smartcompanion.lib.R;

@RunWith(RobolectricTestRunner.class)
public class FlatOptionListElementTest {

    @Test
    public void aToggleOptionShowsItsTextsAndFlipsItsCheckBox() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.elementType, "2")
                .addAttribute(R.attr.elementText, "Sound").build();
        FlatOptionListElement option = new FlatOptionListElement(RuntimeEnvironment.getApplication(), attrs);

        assertEquals("Sound", ((TextView) option.findViewById(R.id.label)).getText().toString());
        assertEquals(View.VISIBLE, option.getCheckBox().getVisibility());
        option.toggleCheck();
        assertTrue(option.isChecked());

        option.setSubLabel("On");
        assertEquals(View.VISIBLE, option.getSubLabel().getVisibility());
        assertEquals(View.GONE, option.findViewById(R.id.end_separator).getVisibility());
    }
}

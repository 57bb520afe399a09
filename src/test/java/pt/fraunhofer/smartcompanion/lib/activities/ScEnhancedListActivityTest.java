package pt.fraunhofer.smartcompanion.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.SearchableListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ScEnhancedListActivityTest {

    /** A searchable country list, as the settings lists extend the screen. */
    public static class Countries extends ScEnhancedListActivity<String> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            searchable = new SearchableListAdapter<>(this, new SectionProvider<String>() {
                @Override public List<String> getItems() { return Arrays.asList("Portugal", "Spain", "Poland"); }
                @Override public List<TextView> createHeaderViews(ViewGroup parent) { return Collections.emptyList(); }
                @Override public View getItemView(Object item, View convertView, ViewGroup parent, boolean active) {
                    FrameLayout row = new FrameLayout(parent.getContext());
                    TextView name = new TextView(parent.getContext());
                    name.setText(item.toString());
                    row.addView(name);
                    return row;
                }
            });
            searchList.setAdapter(searchable);
        }
    }

    @Test
    public void theHeaderSearchFiltersTheListAndBackClosesIt() throws InterruptedException {
        Countries screen = Robolectric.buildActivity(Countries.class).setup().get();
        screen.findViewById(R.id.action).performClick();
        assertTrue(screen.header.isSearchActive());

        ((TextView) screen.findViewById(R.id.search)).setText("po");
        for (int i = 0; i < 100 && screen.searchable.getCount() != 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Portugal", screen.searchable.getItem(0));
        assertEquals("Poland", screen.searchable.getItem(1));

        screen.onBackPressed();
        assertFalse(screen.header.isSearchActive());
        assertFalse(screen.isFinishing());
    }
}

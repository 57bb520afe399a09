package pt.fraunhofer.medication.ui.history.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.Calendar;

import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.R;
import pt.fraunhofer.medication.ui.history.list.page.MedicationHistoryPageFragment;

/**
 * Displays a ViewPager with each day in the last 365 days.<br>
 * If no last known day is provided, then it starts at today's page.
 */
public class MedicationHistoryListActivity extends FragmentActivity implements DateNavigator.PageFactory {
    /**
     * Both keys are prefixed with TAG, so the extra name is unique to this activity.
     */
    private static final String TAG = "MedicationHistoryListActivity";
    private static final String EXTRA_INDEX = TAG + ".index";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medication_history_list_activity);

        // The host is initialized before DateNavigator is built, because the navigator formats its
        // date label through the same host.
        MedicationRegistry.getInstance().getHost().checkPermission(this);

        // EXTRA_INDEX counts days before today; a missing extra gives 0, which opens today's page.
        new DateNavigator(this, MedicationRegistry.getInstance().getHost(), this,
                getIntent().getIntExtra(EXTRA_INDEX, 0));
    }


    /**
     * Creates the page for the given date
     */
    @Override
    public Fragment createPage(Calendar date) {
        return MedicationHistoryPageFragment.newInstance(date);
    }
}

/*
 * Screen listing medications one day per page, with arrows to move between days. The activity
 * builds the DayNavigator from the host and the starting page index passed in the intent. It also
 * acts as the navigator's page factory, handing each day to a list-page fragment. Its buttons open
 * the add-medication screen for the shown day or the intake history.
 */
package pt.fraunhofer.medication.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Calendar;

import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.R;
import pt.fraunhofer.medication.ui.history.list.MedicationHistoryListActivity;
import pt.fraunhofer.medication.ui.list.page.MedicationListPageFragment;
import pt.fraunhofer.medication.ui.management.ManageMedicationActivity;

public class MedicationListActivity extends FragmentActivity
        implements DayNavigator.DayPageFactory {

    private static final String TAG = "MedicationListActivity";
    /**
     * Intent extra naming the starting page index; when absent, index 0 opens on today.
     */
    private static final String EXTRA_INDEX = TAG + ".index";

    private DayNavigator dayNavigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medication_list_activity);

        // Permission check is run before the pager and its pages are built.
        MedicationRegistry.getInstance().getHost().checkPermission(this);

        dayNavigator = new DayNavigator(this, MedicationRegistry.getInstance().getHost(), this,
                getIntent().getIntExtra(EXTRA_INDEX, 0));

        findViewById(R.id.add_medication).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Rebuilds the shown day the same way the pager adapter does, as today plus the
                // page index. For page 3 this gives three days from now at the current clock time.
                calendar.add(Calendar.DAY_OF_YEAR, dayNavigator.getCurrentPage());
                openManageMedication(calendar.getTimeInMillis());
            }
        });

        (findViewById(R.id.intake_history))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMedicationHistory();
                    }
                });
    }

    private void openManageMedication(long dateMillis) {
        startActivity(ManageMedicationActivity.createIntentForDate(this, dateMillis));
    }

    private void openMedicationHistory() {
        Intent intent = new Intent(this, MedicationHistoryListActivity.class);
        startActivity(intent);
    }

    @Override
    public Fragment createPage(Calendar calendar) {
        return MedicationListPageFragment.newInstance(calendar);
    }
}

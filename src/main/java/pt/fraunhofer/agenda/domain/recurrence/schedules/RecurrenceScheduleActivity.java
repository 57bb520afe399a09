/*
 * Hosts the editor for a list of daily times: the list arrives and leaves as a Parcelable extra
 * under "DateList", and a ScheduleListAdapter shows and edits it. Adding a time goes through
 * HourDialog, started for a result with request code 1. onActivityResult turns the returned hour
 * and minute into a Schedule and hands it to the adapter, which may call back
 * showRepeatedScheduleInfo for a duplicate. Save returns the adapter's list with RESULT_OK;
 * leaving any other way returns no list.
 */
package pt.fraunhofer.agenda.domain.recurrence.schedules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.HourDialog;

public class RecurrenceScheduleActivity extends FragmentActivity {

    /**
     * Owns the edited list for the activity's lifetime; the save button reads it back from here.
     */
    private ScheduleListAdapter scheduleAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recurrence_schedules_activity);

        final ArrayList<Schedule> schedules = getIntent().getParcelableArrayListExtra("DateList");
        // A missing extra yields an empty list, so the adapter always gets a non-null list it can
        // add to.
        final ArrayList<Schedule> initialSchedules = schedules == null ? new ArrayList<Schedule>() : schedules;

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.schedule_list);
        scheduleAdapter = new ScheduleListAdapter(initialSchedules, this);

        final RecyclerView.ItemDecoration listDividerDecoration = new ListDividerDecoration(RecurrenceScheduleActivity.this, R.drawable.list_divider);
        recyclerView.addItemDecoration(listDividerDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(RecurrenceScheduleActivity.this));
        recyclerView.setAdapter(scheduleAdapter);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                final Intent resultIntent = new Intent();
                // The adapter's own list is returned, including every insert and removal made on
                // screen.
                resultIntent.putParcelableArrayListExtra("DateList",scheduleAdapter.getSchedules());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        AgendaDependencies.getInstance().getAgendaFacade().canRunIn(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 matches showHourDialog; missing extras default to 0, which gives 00:00.
        if(resultCode == RESULT_OK && requestCode == 1){
            final Schedule schedule = new Schedule(
                    data.getIntExtra("hourDay",0), data.getIntExtra("minuteDay",0));
            scheduleAdapter.addSchedule(schedule);
        }
    }

    public void showHourDialog() {
        final Calendar instance = Calendar.getInstance();
        // Calendar.add carries into the hour, so at 09:59 the dialog opens at 10:00.
        instance.add(Calendar.MINUTE, 1); // default 1 minute from current time
        startActivityForResult(
                HourDialog.createIntent(this, instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE)
                ), 1);
    }

    public void showRepeatedScheduleInfo() {
        final Intent informDialogIntent = new Intent(this, InformDialogActivity.class);
        informDialogIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.reminder_repeated_schedule));
        informDialogIntent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 0);
        startActivity(informDialogIntent);
    }

    /**
     * Null schedules become an empty list, so the started activity always finds the "DateList"
     * extra.
     */
    public static Intent createIntent(final Context context, final ArrayList<Schedule> schedules) {
        final Intent intent = new Intent(context, RecurrenceScheduleActivity.class);
        final ArrayList<Schedule> initSchedules = schedules==null ? new ArrayList<Schedule>() : schedules;
        intent.putParcelableArrayListExtra("DateList", initSchedules);
        return intent;
    }
}

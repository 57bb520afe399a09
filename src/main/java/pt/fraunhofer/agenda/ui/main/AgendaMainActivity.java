/*
 * Month calendar screen that shows a list of week rows and hands its logic to a CalendarPresenter,
 * acting as that presenter's CalendarView. onCreate wires the presenter to the appointment store
 * and binds a CalendarWeekAdapter to the ListView. onResume asks the presenter to refresh and
 * onPause cancels its loading, so loading is tied to the visible period. The presenter calls back
 * into this class for the adapter, weekday labels, list width and scrolling, and to start other
 * screens. The options button opens a sliding action menu whose returned option value is passed to
 * the presenter.
 */
package pt.fraunhofer.agenda.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import java.util.Calendar;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.utils.CalendarUtils;
import pt.fraunhofer.agenda.ui.appointment.AppointmentActivity;
import pt.fraunhofer.agenda.ui.list.ListAppointmentsActivity;
import pt.fraunhofer.smartcompanion.lib.activities.ScActionButtonLinearLayoutSlidingActivity;

public class AgendaMainActivity extends FragmentActivity implements CalendarView {

    private ListView weekList;
    private CalendarWeekAdapter weekAdapter;
    private CalendarPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agenda_fragment_agendamain);

        AgendaDependencies.getInstance().getAgendaFacade().canRunIn(this);

        CalendarUtils.enableCalendarSync(getApplicationContext());

        // The presenter receives this activity as its view before the adapter exists, so
        // getWeekAdapter returns null until two lines later.
        presenter = new CalendarPresenter( this, AgendaDependencies.getInstance().getAppointmentStore() );
        weekList = (ListView) findViewById( R.id.weeks );
        // The adapter is given both the presenter and the list it backs.
        weekAdapter = new CalendarWeekAdapter(presenter, weekList);
        weekList.setAdapter(weekAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate.
        presenter.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with refresh in onResume so that no load keeps running after the screen is left.
        presenter.cancelLoading();
    }

    /**
     * Lidar com clique nos icones da action bar
     */
    public void onActionButtonClick(View view) {
        final int id = view.getId();

        if (id == R.id.first_option) // Botao de opcoes
            showActionMenu();
    }

    private void showActionMenu() {

        final Intent intent = new Intent(this, ScActionButtonLinearLayoutSlidingActivity.class);

        // Labels and icons are parallel arrays: entry i of each describes the same option, so both
        // must keep the same order and length.
        final String[] optionsTitle = {
                getString(R.string.add_appointment),
                getString(R.string.view_day_option),
                getString(R.string.view_week_option),
                getString(R.string.view_appointments_option)
        };

        final int[] iconIdsOption = {
                R.drawable.ic_add_appointment,
                R.drawable.ic_daily,
                R.drawable.ic_weekly,
                R.drawable.ic_monthly
        };

        intent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_STRING_ARRAY_KEY", optionsTitle);
        intent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_DRAWABLE_ID_ARRAY_KEY", iconIdsOption);
        intent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_CANCEL_PROPERTIES_USE_DEFAULT_KEY", true);
        // This request code must match the check in onActivityResult.
        startActivityForResult(intent, 17020);
    }

    private void handleActionResult(Intent data) {
        // The value is -1 when the result carries no option; the presenter receives it unchecked.
        final int resultCode = data.getIntExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", -1);

        presenter.onViewModeSelected(resultCode);
    }

    public void onPreviousArrowClick(View view) {
        presenter.previousMonth();
    }

    public void onNextArrowClick(View view) {
        presenter.nextMonth();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 17020) {
            // Cancelled or failed menu returns are ignored, so data is read only when the result
            // is OK.
            if (resultCode == RESULT_OK) {
                handleActionResult(data);
            }
        }
    }

    @Override
    public CalendarWeekAdapter getWeekAdapter() {
        return weekAdapter;
    }

    @Override
    public String getWeekdayLabel(int i) {
        // Index 0 is Monday and 6 is Sunday; any other value yields null.
        switch (i) {
            case 0: return getString( R.string.calendar_mon );
            case 1: return getString( R.string.calendar_tue );
            case 2: return getString( R.string.calendar_wed );
            case 3: return getString( R.string.calendar_thu );
            case 4: return getString( R.string.calendar_fri );
            case 5: return getString( R.string.calendar_sat );
            case 6: return getString( R.string.calendar_sun );
        }

        return null;
    }

    @Override
    public void scrollToToday() {
        // The scroll runs 150 ms later on the UI thread and reads getCount at that point, so rows
        // added to the adapter in the meantime are counted. It targets the last row.
        weekList.postDelayed(new Runnable() {
            @Override
            public void run() {
                weekList.smoothScrollToPosition(weekList.getCount() - 1);
            }
        }, 150);
    }

    /**
     * getWidth also returns 0 until the list has been laid out.
     */
    @Override
    public int getViewWidth() {
        // This returns the list's width, or 0 before onCreate has set the list.
        return weekList != null ? weekList.getWidth() : 0;
    }

    @Override
    public void openNewAppointment(long dateMillis) {
        Intent intent = AppointmentActivity.createNewIntent( this, dateMillis );
        startActivity( intent );
    }

    @Override
    public void showDay(Calendar calendar) {
        // The three show methods differ only in the ListAppointmentsActivity factory they use:
        // day, week or month.
        Intent intent = ListAppointmentsActivity.createDayIntent(this, calendar);
        startActivity( intent );
    }

    @Override
    public void showWeek(Calendar calendar) {
        Intent intent = ListAppointmentsActivity.createWeekIntent(this, calendar);
        startActivity( intent );
    }

    @Override
    public void showMonth(Calendar calendar) {
        Intent intent = ListAppointmentsActivity.createMonthIntent(this, calendar);
        startActivity( intent );
    }
}

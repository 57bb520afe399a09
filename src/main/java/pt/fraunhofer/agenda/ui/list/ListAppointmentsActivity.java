/*
 * Screen that lists appointments for one day, week or month, started from an intent carrying a
 * Calendar and a view type code. It builds the views, then hands control to the presenter, which
 * calls back through the list-view methods here to set the navigator, title and loading, empty or
 * list state. Arrow presses and the options menu go to the presenter, the menu's choice arriving
 * in onActivityResult as an index. Loading follows visibility: onStart reloads and onStop cancels.
 */
package pt.fraunhofer.agenda.ui.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.event.EventModelAppointment;
import pt.fraunhofer.agenda.ui.appointment.AppointmentActivity;
import pt.fraunhofer.smartcompanion.lib.activities.ScActionButtonLinearLayoutSlidingActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.ArrowsPreviousNext;
import pt.fraunhofer.smartcompanion.lib.views.recycler.DividerDecoration;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class ListAppointmentsActivity extends FragmentActivity implements AppointmentListView {
    private ActivityHeader header;
    private RecyclerView eventsRecyclerView;
    private View emptyView;
    private ArrowsPreviousNext dateNavigator;
    private LoadingSpinner loadingSpinner;

    private AppointmentsAdapter adapter;
    private AppointmentsPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_fragment_listappointments);
        // bindViews must run first, because the presenter created in readExtras calls back into
        // the navigator, header and spinner from its constructor.
        bindViews();
        readExtras();
    }

    private void bindViews() {
        header = (ActivityHeader) findViewById(R.id.activity_header);
        eventsRecyclerView = (RecyclerView) findViewById(R.id.events_recycler_view);
        emptyView = findViewById(R.id.empty_list_view);
        dateNavigator = (ArrowsPreviousNext) findViewById(R.id.arrows_previous_next_calendar_date);
        loadingSpinner = (LoadingSpinner) findViewById(R.id.loading_spinner);
        // The adapter starts with no list and shows nothing until the first showAppointments call.
        adapter = new AppointmentsAdapter();
        eventsRecyclerView.setAdapter(adapter);
        eventsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        eventsRecyclerView.addItemDecoration(new DividerDecoration(R.drawable.list_divider));
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Both extras must be present, under the keys createIntent writes; otherwise the screen
     * finishes and no presenter is created.
     */
    private void readExtras() {
        if (getIntent().getExtras() == null || !getIntent().hasExtra("extraCalendar") || !getIntent().hasExtra("extraViewType")) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        Calendar currentDate = (Calendar) extras.getSerializable("extraCalendar");
        int viewType = extras.getInt("extraViewType");

        presenter = new AppointmentsPresenter(this, currentDate, viewType, AgendaDependencies.getInstance().getAppointmentStore());
    }

    // Data types of the date navigator: 2 day, 1 week, 0 month
    @Override
    public void setDayDate(int year, int month, int day) {
        dateNavigator.setDataType(2);
        dateNavigator.setSelectedDate(year, month, day);
    }

    @Override
    public void setWeekDate(int year, int month, int day) {
        dateNavigator.setDataType(1);
        dateNavigator.setSelectedDate(year, month, day);
    }

    @Override
    public void setMonthDate(int year, int month, int day) {
        dateNavigator.setDataType(0);
        dateNavigator.setSelectedDate(year, month, day);
    }

    /**
     * Hides both result views so only the spinner shows while a load runs.
     */
    @Override
    public void showLoading() {
        eventsRecyclerView.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        loadingSpinner.setVisibility(View.GONE);
        eventsRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        loadingSpinner.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The presenter skips the first call and reloads the current period on later ones, so the list
     * shows the store's current contents each time the screen becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    /**
     * Cancelling here stops a pending load from updating the screen while it is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        presenter.cancelLoading();
    }

    /**
     * Moves back one day, week or month, depending on the presenter's view type.
     */
    public void onPreviousArrowClick(View view) {
        presenter.previous();
    }

    public void onNextArrowClick(View view) {
        presenter.next();
    }

    public void onActionButtonClick(View view) {
        if (view.getId() == R.id.first_option) {
            showActionMenu();
        }
    }

    /**
     * Array positions are the option indices returned in onActivityResult: 0 add, 1 day, 2 week, 3
     * month, so labels, icons and that mapping must keep the same order.
     */
    private void showActionMenu() {
        Intent intent = new Intent(this, ScActionButtonLinearLayoutSlidingActivity.class);

        String[] optionsTitle = {getString(R.string.add_appointment),
                getString(R.string.view_day_option),
                getString(R.string.view_week_option),
                getString(R.string.view_appointments_option)};

        int[] imageRes = {R.drawable.ic_add_appointment,
                R.drawable.ic_daily,
                R.drawable.ic_weekly,
                R.drawable.ic_monthly};
        intent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_STRING_ARRAY_KEY", optionsTitle);
        intent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_DRAWABLE_ID_ARRAY_KEY", imageRes);
        intent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_CANCEL_PROPERTIES_USE_DEFAULT_KEY", true);
        // 17020 is the request code onActivityResult checks for.
        startActivityForResult(intent, 17020);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other requests and a cancelled menu; the default -1 for a missing index matches
        // no option.
        if (requestCode != 17020 || resultCode != RESULT_OK) {
            return;
        }
        int which = data.getIntExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", -1);
        if (which == 0) presenter.addAppointment();
        else if (which == 1) presenter.showDayView();
        else if (which == 2) presenter.showWeekView();
        else if (which == 3) presenter.showMonthView();
    }

    @Override
    public void openNewAppointment(long eventTime) {
        startActivity(AppointmentActivity.createNewIntent(this, eventTime));
    }

    @Override
    public void showDayTitle() {
        header.setTitle(getString(R.string.view_day_option));
    }

    @Override
    public void showWeekTitle() {
        header.setTitle(getString(R.string.view_week_option));
    }

    /**
     * The month title reuses the month option's label from the menu.
     */
    @Override
    public void showMonthTitle() {
        header.setTitle(getString(R.string.view_appointments_option));
    }

    /**
     * A full data-set change makes every visible row rebind with the new list and view type.
     */
    @Override
    public void showAppointments(List<EventModelAppointment> appointments, int mode) {
        adapter.setAppointments(appointments, mode, this);
        adapter.notifyDataSetChanged();
    }

    // View types: 353 day, 707 week, 657 month
    public static Intent createDayIntent(Context context, Calendar currentDate) {
        return createIntent(context, currentDate, 353);
    }

    public static Intent createWeekIntent(Context context, Calendar currentDate) {
        return createIntent(context, currentDate, 707);
    }

    public static Intent createMonthIntent(Context context, Calendar currentDate) {
        return createIntent(context, currentDate, 657);
    }

    /**
     * The Calendar travels as a Serializable extra; readExtras reads back exactly these two keys.
     */
    private static Intent createIntent(Context context, Calendar currentDate, int viewType) {
        Intent intent = new Intent(context, ListAppointmentsActivity.class);
        intent.putExtra("extraCalendar", currentDate);
        intent.putExtra("extraViewType", viewType);
        return intent;
    }
}

/*
 * Shows an overlay of 4, 6 or 9 days passed in by the launching intent, lets the user press one,
 * and opens that day's appointment list. onCreate reads the selected day and the day list from the
 * intent extras. setupViewFlipper then picks a layout from the list size, and for six days also
 * from whether the selected day is first or last of its week, inflates it into the flipper and
 * hands off to populateDayViews. Each day container is tagged with its Day and shares one touch
 * listener, which restyles the day through DayViewStyler while it is pressed and, on release,
 * launches the list screen and closes this activity. Any other list size finishes the activity at
 * once.
 */
package pt.fraunhofer.agenda.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.R;
import pt.fraunhofer.agenda.domain.pojo.Day;
import pt.fraunhofer.agenda.ui.list.ListAppointmentsActivity;

public class AgendaDaySelectionZoomInActivity extends Activity {

    /**
     * Layout kinds recorded in layoutType; setHeaderLabels uses them to decide how many header
     * labels to fill.
     */
    private static final int DAY_HORIZONTAL_LAYOUT = 0;
    private static final int DAY_SIX_DAYS_HORIZONTAL_LAYOUT = 1;
    private static final int DAY_SIX_DAYS_VERTICAL_LAYOUT = 2;
    private static final int DAY_NINE_DAYS_HORIZONTAL_LAYOUT = 3;

    private int layoutType;

    private ViewFlipper viewFlipper;


    private List<Day> days;
    private Day selectedDay;

    /**
     * Parallel to dayIds: position i holds the container for days.get(i). Nine entries cover the
     * largest supported list, so the index stays in range for sizes 4, 6 and 9.
     */
    private final int[] dayContainerIds = {
            R.id.day0_container,
            R.id.day1_container,
            R.id.day2_container,
            R.id.day3_container,
            R.id.day4_container,
            R.id.day5_container,
            R.id.day6_container,
            R.id.day7_container,
            R.id.day8_container
    };

    private final int[] dayIds = {
            R.id.day0,
            R.id.day1,
            R.id.day2,
            R.id.day3,
            R.id.day4,
            R.id.day5,
            R.id.day6,
            R.id.day7,
            R.id.day8
    };

    /**
     * Only three headers exist; setHeaderLabels writes the weekday names of the first two or three
     * days into them.
     */
    private final int[] headerIds = {
            R.id.header_day0,
            R.id.header_day1,
            R.id.header_day2
    };

    /**
     * Shared by every day container. The view's tag must be a Day, as set in populateDayViews, or
     * the cast fails.
     */
    private final View.OnTouchListener dayTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motion) {
            final int action = motion.getAction();
            final Day currentDay = (Day) view.getTag();

            // Set on every event, but only UP and CANCEL/HOVER_EXIT clear it, so events such as
            // ACTION_MOVE leave it true.
            currentDay.setTouched(true);

            // Returning true for ACTION_DOWN consumes the gesture, which is what makes Android
            // deliver the later UP or CANCEL to this listener.
            if (action == MotionEvent.ACTION_DOWN) {
                DayViewStyler.applyDayState(view, currentDay, true);
                return true;
            } else if (action == MotionEvent.ACTION_UP) {

                // The pressed look is removed before leaving. openDayAppointments reads the Day
                // again from the view's tag.
                DayViewStyler.applyDayState(view, currentDay, false);
                currentDay.setTouched(false);
                openDayAppointments(view);
                return true;
                
            } else if (action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_HOVER_EXIT) {

                // A cancelled gesture only restores the normal style; no day is opened.
                DayViewStyler.applyDayState(view, currentDay, false);
                currentDay.setTouched(false);
                return true;
            }

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agenda_activity_dayselectionzoom);

        // Dims the screen behind this window by 85% so the zoomed days stand out over the
        // calendar.
        getWindow().getAttributes().dimAmount = 0.85f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Order matters: setupViewFlipper reads days and selectedDay, which are only set here.
        loadIntentExtras();
        setupViewFlipper();

    }

    private void loadIntentExtras() {
        final Intent intent = getIntent();

        final long dateInMillis = intent.getLongExtra("pt.fraunhofer.agenda.CURRENT_DATE_TIME_IN_MILLIS_KEY", 0);
        final Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.setTimeInMillis(dateInMillis);

        // Both are Parcelables written by the caller; selectedDay is only consulted for six-day
        // lists.
        selectedDay = intent.getParcelableExtra("pt.fraunhofer.agenda.SELECTED_DAY_KEY");
        days = intent.getParcelableArrayListExtra("pt.fraunhofer.agenda.DAYS_KEY");
    }

    private void setupViewFlipper() {
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

        final int daysLength = days.size();

        // Example: 6 days with a selected day that is neither first nor last of its week gives the
        // horizontal six-day layout and DAY_SIX_DAYS_HORIZONTAL_LAYOUT.
        switch (daysLength) {
            case 4:
                // Passing the flipper as root attaches the inflated layout as a child of the
                // flipper.
                View fourDayLayout = getLayoutInflater().inflate(R.layout.agenda_dayselectionzoomfourdays, viewFlipper);
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(fourDayLayout));
                layoutType = DAY_HORIZONTAL_LAYOUT;
                break;

            case 6:

                if (selectedDay.isFirstOfWeek() || selectedDay.isLastOfWeek()) {
                    View sixDayVerticalLayout = getLayoutInflater().inflate(R.layout.agenda_dayselectionzoomsixdaysvertical, viewFlipper);
                    viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(sixDayVerticalLayout));
                    layoutType = DAY_SIX_DAYS_VERTICAL_LAYOUT;
                } else {
                    View sixDayHorizontalLayout = getLayoutInflater().inflate(R.layout.agenda_dayselectionzoomsixdayshorizontal, viewFlipper);
                    viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(sixDayHorizontalLayout));
                    layoutType = DAY_SIX_DAYS_HORIZONTAL_LAYOUT;
                }
                break;

            case 9:
                View nineDayLayout = getLayoutInflater().inflate(R.layout.agenda_dayselectionzoomninedays, viewFlipper);
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(nineDayLayout));
                layoutType = DAY_NINE_DAYS_HORIZONTAL_LAYOUT;
                break;

            default:
                // Unsupported count: the activity closes without populating, since the id arrays
                // only match the three layouts.
                finish();
                return;
        }

        populateDayViews();
    }

    private void populateDayViews() {

        // Views are looked up through the flipper, so only ids in the inflated layout are found.
        for (int i = 0; i < days.size(); i++) {
            final Day day = days.get(i);

            final LinearLayout dayContainer = (LinearLayout) viewFlipper.findViewById(dayContainerIds[i]);
            final TextView dayView = (TextView) viewFlipper.findViewById(dayIds[i]);

            dayView.setText(String.valueOf(day.getDay()));             // Set day number on day container.
            dayContainer.setTag(day);
            // Must come before applyDayState, which styles day.getDayView().
            day.setDayView(dayView);
            DayViewStyler.applyDayState(dayContainer, day, false);
            dayContainer.setOnTouchListener(dayTouchListener);

            setHeaderLabels();
        }
    }

    private void setHeaderLabels() {
        // The horizontal six- and nine-day layouts fill three headers from days 0 to 2. The
        // four-day and vertical six-day layouts fill two from days 0 and 1. populateDayViews calls
        // this once per loop pass, and each call rewrites the same labels.
        switch (layoutType) {
            case DAY_SIX_DAYS_HORIZONTAL_LAYOUT:
            case DAY_NINE_DAYS_HORIZONTAL_LAYOUT:
                for (int i = 0; i < 3; i++) {
                    final Day dayDay = days.get(i);
                    final TextView headerTextView = (TextView) findViewById(headerIds[i]);
                    headerTextView.setText(dayDay.getDayOfWeekName());
                }

                break;
            case DAY_HORIZONTAL_LAYOUT:
            case DAY_SIX_DAYS_VERTICAL_LAYOUT:
                for (int i = 0; i < 2; i++) {
                    final Day weekDay = days.get(i);
                    final TextView headerTextView = (TextView) findViewById(headerIds[i]);
                    headerTextView.setText(weekDay.getDayOfWeekName());
                }
                break;
            default:
        }
    }

    private void openDayAppointments(View targetView) {
        final Day targetDay = (Day) targetView.getTag();

        // Starts from the current moment and replaces only year, month and day of month, so the
        // hour and minute stay at the current time.
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.set(Calendar.YEAR, targetDay.getYear());
        dateCalendar.set(Calendar.MONTH, targetDay.getMonth());
        dateCalendar.set(Calendar.DAY_OF_MONTH, targetDay.getDay());

        startActivity(ListAppointmentsActivity.createDayIntent(this, dateCalendar));

        // Finishing closes the overlay, so Back from the list skips this zoom screen.
        finish();
    }

    /**
     * Lidar com clique nos icones da action bar
     */
    public void onActionButtonClick(View view) {
        // Only first_option is handled; it closes the overlay without opening a day.
        final int id = view.getId();

        if (id == R.id.first_option) // Botao de desistir
            finish();
    }


}

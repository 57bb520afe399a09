/*
 * Row of seven weekday buttons, Monday to Sunday, joined by six lines, used to show and pick a day
 * within a week. updateForDate styles the buttons and lines for a selected date and checks that
 * date's button. Any button becoming checked, by touch or by updateForDate, reports its day to the
 * single OnDaySelectedListener as a Calendar.DAY_OF_WEEK value. Inside the selector days run from
 * 1 for Monday to 7 for Sunday, and toIsoWeekday and nextWeekday convert between that and
 * Calendar's numbering.
 */
package pt.fraunhofer.activitylevel.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.mover.utils.TimeUtils;

public class WeekdaySelector extends RelativeLayout {

    /**
     * Keys use the Monday-first numbering of toIsoWeekday, 1 for Monday through 7 for Sunday.
     */
    Map<Integer, WeekdayRadioButton> dayButtons;
    /**
     * Index n holds the line between days n+1 and n+2, so the line leading into day i is at i - 2;
     * e.g. index 0 joins Monday and Tuesday.
     */
    List<View> dayLines;
    OnDaySelectedListener listener;


    public WeekdaySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the layout to the selector, so the ids are found among
        // its own children.
        View view = View.inflate(getContext(), R.layout.activity_level_week_day_picker, this);

        dayButtons = new HashMap<>();
        dayButtons.put(1, (WeekdayRadioButton) view.findViewById(R.id.mon_button));
        dayButtons.put(2, (WeekdayRadioButton) view.findViewById(R.id.tue_button));
        dayButtons.put(3, (WeekdayRadioButton) view.findViewById(R.id.wed_button));
        dayButtons.put(4, (WeekdayRadioButton) view.findViewById(R.id.thu_button));
        dayButtons.put(5, (WeekdayRadioButton) view.findViewById(R.id.fri_button));
        dayButtons.put(6, (WeekdayRadioButton) view.findViewById(R.id.sat_button));
        dayButtons.put(7, (WeekdayRadioButton) view.findViewById(R.id.sun_button));

        // Each listener captures its own key, so the HashMap's unordered key iteration does not
        // matter.
        for (final int day : dayButtons.keySet()) {
            dayButtons.get(day).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the newly checked button reports; the one being unchecked passes false
                    // and is ignored.
                    if (isChecked && listener != null) {
                        listener.onDaySelected(nextWeekday(day));
                    }
                }
            });
        }

        dayLines = new ArrayList<>();
        dayLines.add(view.findViewById(R.id.mon_tue_line));
        dayLines.add(view.findViewById(R.id.tue_wed_line));
        dayLines.add(view.findViewById(R.id.wed_thu_line));
        dayLines.add(view.findViewById(R.id.thu_fri_line));
        dayLines.add(view.findViewById(R.id.fri_sat_line));
        dayLines.add(view.findViewById(R.id.sat_sun_line));
    }

    public void updateForDate(Calendar selectedDay) {
        int selectedValue = toIsoWeekday(selectedDay);
        int todayWeekday = toIsoWeekday(Calendar.getInstance());

        if (TimeUtils.isSameWeek(selectedDay)) {
            for (int i = 1; i <= 7; i++) {
                WeekdayRadioButton button = dayButtons.get(i);
                // The test reduces to i <= max(selectedValue, todayWeekday). Example: with today
                // Thursday (4) and Tuesday (2) selected, Monday to Thursday become completed and
                // clickable, and Friday to Sunday become future and unclickable with their
                // incoming lines hidden. Only the Monday-Tuesday line is set visible here; the
                // Tuesday-Wednesday and Wednesday-Thursday lines keep whatever visibility they
                // had.
                if (i < selectedValue || (i >= selectedValue && i <= todayWeekday)) {
                    button.setCompleted(true, true);
                    button.setClickable(true);
                    if (i > 1 && i <= selectedValue) {
                        dayLines.get(i - 2).setVisibility(VISIBLE);
                    }
                } else {
                    button.setFutureDay(true, true);
                    button.setClickable(false);
                    // Monday never reaches this branch because both compared values are at least
                    // 1, so i - 2 never becomes -1 here.
                    dayLines.get(i - 2).setVisibility(INVISIBLE);
                }
            }

            // Checking the selected button fires its change listener if it was not already
            // checked, which passes the day on to the listener.
            dayButtons.get(selectedValue).setClickable(true);
            dayButtons.get(selectedValue).setCompleted(true, false);
            dayButtons.get(selectedValue).setChecked(true);
        } else {
            // For any other week every day is completed and clickable, and every line is shown.
            for (int i = 1; i <= 7; i++) {
                WeekdayRadioButton button = dayButtons.get(i);
                button.setCompleted(true, true);
                button.setClickable(true);
            }
            dayButtons.get(selectedValue).setChecked(true);
            dayButtons.get(selectedValue).setClickable(true);
            for (int i = 0; i < dayLines.size(); i++) {
                dayLines.get(i).setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Calendar numbers Sunday 1 to Saturday 7; this shifts to Monday 1 to Sunday 7, e.g. Monday 2
     * becomes 1 and Sunday 1 becomes 7.
     */
    private int toIsoWeekday(Calendar cal) {
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return 7;
        }

        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Overloads View.setOnClickListener rather than overriding it: it only stores the day
     * listener, and plain clicks on the layout are unaffected.
     */
    public void setOnClickListener(OnDaySelectedListener listener) {
        this.listener = listener;
    }

    // Maps the Monday-first index back to a Calendar.DAY_OF_WEEK value
    private int nextWeekday(int day) {
        // Example: key 1 (Monday) gives 2, Calendar.MONDAY, and key 7 (Sunday) wraps to 1,
        // Calendar.SUNDAY.
        if (day == 7) {
            return 1;
        }
        return day + 1;
    }

    public interface OnDaySelectedListener {
        void onDaySelected(int dayOfWeek);
    }

}

/*
 * Keeps a pager of day pages, a date label and previous/next arrows in step. Page position i
 * stands for the day i days after today, because the adapter builds each page from today plus its
 * position. currentDate mirrors the pager position: it is moved one day each time the page moves,
 * not recomputed. The constructor works in order: set the date, create and position the pager,
 * then bind the views. bindViews ends with updateView, which reads both currentDate and dateText.
 * The previous arrow is shrunk to zero scale and made unclickable whenever the shown date is
 * today.
 */
package pt.fraunhofer.medication.ui.list;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import pt.fraunhofer.medication.R;
import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.smartcompanion.lib.views.NonSwipeableViewPager;

public class DayNavigator {
    private final Context context;
    private final MedicationHost medicationHost;
    /**
     * Today's clock time shifted by the page offset; kept in step with the pager by hand in
     * showNextDay and showPreviousDay.
     */
    private Calendar currentDate;

    private NonSwipeableViewPager pager;
    private TextView dateText;
    private View previousArrow;

    public DayNavigator(FragmentActivity hostActivity,
                        MedicationHost medicationHost,
                        DayPageFactory factory, int initialOffset) {
        context = hostActivity;
        this.medicationHost = medicationHost;
        // The date must exist before bindViews runs, since its final updateView formats
        // currentDate.
        setDayOffset(initialOffset);
        setupPager(hostActivity, factory);
        // Jumps without animation so the first page shown matches initialOffset and currentDate.
        pager.setCurrentItem(initialOffset, false);
        bindViews(hostActivity);
    }

    private void setDayOffset(int offset) {
        currentDate = Calendar.getInstance();
        currentDate.add(Calendar.DAY_OF_YEAR, offset);
    }

    private void bindViews(FragmentActivity activity) {
        dateText = (TextView) activity.findViewById(R.id.text_display);
        previousArrow = activity.findViewById(R.id.btn_previous_arrow);
        activity.findViewById(R.id.btn_next_arrow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNextDay();
                    }
                }
        );
        previousArrow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPreviousDay();
                    }
                }
        );
        updateView(false);
    }

    private void setupPager(FragmentActivity hostActivity, DayPageFactory factory) {
        pager = (NonSwipeableViewPager) hostActivity.findViewById(R.id.view_pager);
        DayPagerAdapter adapter = new DayPagerAdapter(hostActivity.getSupportFragmentManager(),
                factory);
        pager.setAdapter(adapter);
    }

    private void showNextDay() {
        // Stops at the last page: with 365 pages the highest index is 364, so from page 364 a next
        // tap does nothing and the date stays put.
        if (pager.getCurrentItem() + 1 >= pager.getAdapter().getCount()) {
            return;
        }
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        // Moved only after the bounds check passes, so the date never drifts past the last page.
        currentDate.add(Calendar.DAY_OF_YEAR, 1);
        updateView(true);
    }

    private void showPreviousDay() {
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        currentDate.add(Calendar.DAY_OF_YEAR, -1);
        updateView(true);
    }

    private void updateView(boolean animated) {
        dateText.setText(medicationHost.formatDate(context, currentDate));

        // No going back before today: the arrow is hidden on the current day
        if (DateUtils.isToday(currentDate.getTimeInMillis())) {
            hidePreviousArrow(animated);
        } else if (previousArrow.getScaleX() < 1f || !previousArrow.isClickable()) {
            showPreviousArrow(animated);
        }
    }

    private void showPreviousArrow(boolean animated) {
        if (animated) {
            // animate() scales over time, while clickability changes at once.
            previousArrow.animate().scaleX(1f).scaleY(1f);
        } else {
            previousArrow.setScaleX(1f);
            previousArrow.setScaleY(1f);
        }
        previousArrow.setClickable(true);
    }

    private void hidePreviousArrow(boolean animated) {
        if (animated) {
            previousArrow.animate().scaleX(0f).scaleY(0f);
        } else {
            previousArrow.setScaleX(0f);
            previousArrow.setScaleY(0f);
        }
        previousArrow.setClickable(false);
    }

    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    public interface DayPageFactory {
        Fragment createPage(Calendar calendar);
    }

    private static class DayPagerAdapter extends FragmentStatePagerAdapter {
        private final DayPageFactory pageFactory;

        public DayPagerAdapter(FragmentManager fm, DayPageFactory pageFactory) {
            super(fm);
            this.pageFactory = pageFactory;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is today at the current clock time; position 5 is five days ahead at the
            // same clock time.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, position);

            return this.pageFactory.createPage(calendar);
        }

        @Override
        public int getCount() {
            // Fixed span of 365 pages, from today to 364 days ahead.
            return 365;
        }
    }
}

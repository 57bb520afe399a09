package pt.fraunhofer.medication.ui.history.list;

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

/**
 * Responsible with displaying the date, scrolling the pager to the correct day and showing
 * or hiding the next day arrow.
 *
 * @see MedicationHistoryListActivity
 */
public class DateNavigator {
    private final Context context;
    private final MedicationHost medicationHost;

    // Views
    private NonSwipeableViewPager pager;
    private TextView dateLabel;
    private View nextArrow;

    // Data
    private Calendar date;


    /**
     * The activity supporting this navigator should implement this interface to inflate pages
     * with the given date.
     *
     * @see DayPagerAdapter
     */
    public interface PageFactory {
        Fragment createPage(Calendar date);
    }

    /**
     * Creates the navigator and performs the initialization processes.
     *
     * @param dayOffset Number of days to offset (last known day, for example).
     */
    public DateNavigator(FragmentActivity activity, MedicationHost host,
                         PageFactory pageFactory, int dayOffset) {
        context = activity;
        medicationHost = host;

        // setDayOffset must run before bindViews, because bindViews ends with refreshDate, which
        // reads date.
        setDayOffset(dayOffset);
        setupPager(activity, pageFactory, dayOffset);
        bindViews(activity);
    }



    /**
     * The offset should be calculated relative to current time.
     *
     * @param dayOffset Number of days to offset (last known day, for example)
     */
    private void setDayOffset(int dayOffset) {
        date = Calendar.getInstance();
        // For example, dayOffset 3 moves date three days back. The time of day is kept from now.
        date.add(Calendar.DAY_OF_YEAR, -dayOffset);
    }

    /**
     * Binds the views and initializes the data by refreshing the date.
     */
    private void bindViews(FragmentActivity activity) {
        dateLabel = (TextView) activity.findViewById(R.id.text_display);
        nextArrow = activity.findViewById(R.id.btn_next_arrow);
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextDay();
            }
        });
        activity.findViewById(R.id.btn_previous_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviousDay();
            }
        });

        // Not animated, so the arrow already has its final scale when the screen first appears.
        refreshDate(false);
    }


    /**
     * 365 days into the past, 0 into the future.
     *
     * @param dayOffset Number of days to offset (last known day, for example)
     */
    private void setupPager(FragmentActivity activity, final PageFactory pageFactory, int dayOffset) {
        pager = (NonSwipeableViewPager) activity.findViewById(R.id.view_pager);

        DayPagerAdapter adapter = new DayPagerAdapter(activity.getSupportFragmentManager(), pageFactory);
        pager.setAdapter(adapter);
        // Page 365 is today, so dayOffset 3 selects page 362. Offsets 0 to 365 map to pages 365
        // down to 0.
        pager.setCurrentItem(365 - dayOffset);
    }


    private void showNextDay() {
        // The pager index and date are moved together; the label is built from date, not from the
        // pager, so the two must stay in step.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        date.add(Calendar.DAY_OF_YEAR, 1);
        refreshDate(true);
    }

    private void showPreviousDay() {
        if (pager.getCurrentItem() == 0) {
            return;
        }
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        date.add(Calendar.DAY_OF_YEAR, -1);
        refreshDate(true);
    }

    /**
     * Displays the date.<br>
     * Also hides or shows the next arrow depending on the current date.
     *
     * @param animate Animate the arrow scaling or not
     */
    private void refreshDate(boolean animate) {
        dateLabel.setText(medicationHost.formatDate(context, date));


        // On today's page the next arrow is hidden and made unclickable, so there is no way past
        // index 365.
        if (DateUtils.isToday(date.getTimeInMillis())) {
            hideNextArrow(animate);
        } else {
            // Shown when not fully scaled in or still unclickable (including mid-hide), so an
            // arrow that is already visible is not animated again.
            if (nextArrow.getScaleX() < 1f || !nextArrow.isClickable()) {
                showNextArrow(animate);
            }
        }
    }

    private void showNextArrow(boolean animate) {
        if (animate) {
            nextArrow.animate().scaleX(1f).scaleY(1f);
        } else {
            nextArrow.setScaleX(1f);
            nextArrow.setScaleY(1f);
        }

        nextArrow.setClickable(true);
    }

    private void hideNextArrow(boolean animate) {
        if (animate) {
            nextArrow.animate().scaleX(0f).scaleY(0f);
        } else {
            nextArrow.setScaleX(0f);
            nextArrow.setScaleY(0f);
        }

        // Scaling to zero alone leaves the view clickable; this stops taps on the hidden arrow.
        nextArrow.setClickable(false);
    }


    /**
     * Gets the pages of the pager for each day.
     */
    private static class DayPagerAdapter extends FragmentStatePagerAdapter {
        private final PageFactory pageFactory;


        /**
         * The total amount of pages will be 366.<br>
         * The first index, 0, corresponds to 365 days in the past. The index 364 corresponds to
         * yesterday, and index 365 to today.
         */
        public DayPagerAdapter(FragmentManager fm, PageFactory pageFactory) {
            super(fm);
            this.pageFactory = pageFactory;
        }

        /**
         * Calculates the given offset in respect to the current date.
         * Then returns the fragment for that day.
         *
         * @param i Index of the page
         */
        @Override
        public Fragment getItem(int i) {
            Calendar date = Calendar.getInstance();
            // For example, i = 360 gives five days ago at the current time of day.
            date.add(Calendar.DAY_OF_YEAR, i - 365);

            return pageFactory.createPage(date);
        }


        @Override
        public int getCount() {
            // 366 pages: indexes 0 to 365 inclusive.
            return 366;
        }

    }
}

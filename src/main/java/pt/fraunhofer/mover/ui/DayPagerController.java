/*
 * Keeps a day pager, a date label and a next arrow in step with one Calendar for the shown day.
 * The constructor sets the calendar first, then attaches the adapter and selects the matching
 * page, then binds the views, whose first refresh needs the calendar and context already set. Each
 * arrow click moves the pager by one page and the calendar by one day together, then refreshes the
 * label and the arrow. The adapter builds each page through the supplied provider from a date it
 * computes from the page index alone.
 */
package pt.fraunhofer.mover.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.mover.DisplayUtils;
import pt.fraunhofer.smartcompanion.lib.views.NonSwipeableViewPager;

public class DayPagerController {
    private final Context context;
    private Calendar calendar;
    private static final String TAG = "a";
    private NonSwipeableViewPager pager;
    private View nextArrow;
    private TextView dateDisplay;

    public DayPagerController(FragmentActivity activity, DayFragmentProvider fragmentProvider, int daysAgo) {
        this.context = activity;
        setDaysAgo(daysAgo);
        setupPager(activity, fragmentProvider, daysAgo);
        bindViews(activity);
    }

    private void setDaysAgo(int daysAgo) {
        // Starts from the current moment, so the time of day is kept; daysAgo 3 gives today minus
        // three days, which matches page 362.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
    }

    private void bindViews(FragmentActivity activity) {
        dateDisplay = (TextView) activity.findViewById(R.id.text_display);
        nextArrow = activity.findViewById(R.id.btn_next_arrow);
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextDay();
            }
        });
        View prevArrow = activity.findViewById(R.id.btn_previous_arrow);
        prevArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousDay();
            }
        });
        // The first refresh is not animated, so when opening on today the arrow is hidden at once.
        updateDisplay(false);
    }

    // The last page (365) is today
    private void setupPager(FragmentActivity activity, DayFragmentProvider fragmentProvider, int daysAgo) {
        pager = (NonSwipeableViewPager) activity.findViewById(R.id.view_pager);
        DayPagerAdapter dayPagerAdapter = new DayPagerAdapter(activity.getSupportFragmentManager(), fragmentProvider);
        pager.setAdapter(dayPagerAdapter);
        // Example: daysAgo 0 selects page 365 and daysAgo 365 selects page 0, the same day the
        // calendar was set to.
        pager.setCurrentItem(365 - daysAgo);
    }

    public void showNextDay() {
        // No page bound is checked here; the next arrow that calls this is made unclickable by
        // updateDisplay while the calendar is today.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        updateDisplay(true);
    }

    public void showPreviousDay() {
        // Page 0 is the oldest day, so going back stops there and the calendar is left unchanged.
        if (pager.getCurrentItem() == 0) {
            return;
        }
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        updateDisplay(true);
    }

    // The next arrow is hidden while today is shown
    private void updateDisplay(boolean animate) {
        dateDisplay.setText(DisplayUtils.formatDate(context, calendar));
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            hideNextArrow(animate);
        } else {
            // Only a hidden arrow (scale exactly 0) is shown again, so moving between two past
            // days does not restart the grow animation.
            if (nextArrow.getScaleX() == 0) {
                showNextArrow(animate);
            }
        }
    }

    private void showNextArrow(boolean animate) {
        if (animate) {
            nextArrow.animate().scaleX(1).scaleY(1);
        } else {
            nextArrow.setScaleX(1);
            nextArrow.setScaleY(1);
        }
        nextArrow.setClickable(true);
    }

    private void hideNextArrow(boolean animate) {
        if (animate) {
            nextArrow.animate().scaleX(0).scaleY(0);
        } else {
            nextArrow.setScaleX(0);
            nextArrow.setScaleY(0);
        }
        // Clickability changes at once, before any shrink animation ends.
        nextArrow.setClickable(false);
    }

    public interface DayFragmentProvider {
        /**
         * Gets a new Calendar for each page, set to that page's day.
         */
        Fragment createFragment(Calendar day);
    }

    private static class DayPagerAdapter extends FragmentStatePagerAdapter {
        private final DayFragmentProvider fragmentProvider;

        public DayPagerAdapter(FragmentManager fragmentManager, DayFragmentProvider fragmentProvider) {
            super(fragmentManager);
            this.fragmentProvider = fragmentProvider;
        }

        @Override
        public Fragment getItem(int position) {
            // The offset is position minus 365 from the current time: position 365 is today, 300
            // is 65 days back and 0 is 365 days back.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, position - (366 - 1));
            return fragmentProvider.createFragment(calendar);
        }

        @Override
        public int getCount() {
            return 366;
        }
    }
}

/*
 * Splits the launcher buttons into pages that each fit the pager's measured height and shows them
 * in a swipeable pager with a dot indicator. Pages are first built after the first layout pass,
 * since the page size depends on the pager's height, and are built again whenever content reloads.
 * The adapter field stays null until a build succeeds. Selecting an app is forwarded to whichever
 * page is current.
 */
package pt.fraunhofer.homesmartcompanion.launcher.implementations.pager;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherFragment;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;

public class PagerLauncherFragment extends LauncherFragment {
    private PageAdapter pageAdapter;
    private ViewPager pager;
    private CirclePageIndicator pagerIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.launcher_fragment_pager, container, false);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerIndicator = (CirclePageIndicator) view.findViewById(R.id.pagerIndicator);

        // Deferred to the first global layout because pager.getHeight() is 0 before measuring. The
        // listener removes itself, so this path builds pages once; the older removal method is
        // used below Jelly Bean.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                populatePages();

                ViewTreeObserver obs = pager.getViewTreeObserver();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    obs.removeOnGlobalLayoutListener(this);
                else
                    obs.removeGlobalOnLayoutListener(this);
            }

        });

        return view;
    }

    private void populatePages() {
        // Cleared first so setApp does nothing if this build stops early; the pager keeps whatever
        // adapter it already had.
        pageAdapter = null;

        int itemsPerPage = computeItemsPerPage();
        if (itemsPerPage < 1)
            return;

        int currentIndex = 0;
        List<LauncherPageFragment> pages = new ArrayList<>();

        int buttonsSize = LauncherButtonsManager.getInstance().getButtons().size();
        // Full pages come first, then one shorter page for the rest. With 10 buttons and 4 per
        // page this gives [0,4), [4,8) and [8,10); with 8 buttons there is no remainder page, and
        // with no buttons there are no pages.
        while (currentIndex + itemsPerPage <= buttonsSize) {
            pages.add(LauncherPageFragment.newInstance(columnCount, currentIndex, currentIndex + itemsPerPage));
            currentIndex += itemsPerPage;
        }

        if (currentIndex != buttonsSize) {
            pages.add(LauncherPageFragment.newInstance(columnCount, currentIndex, buttonsSize));
        }

        pageAdapter = new PageAdapter(activity.getSupportFragmentManager(), pages);
        pager.setAdapter(pageAdapter);
        pagerIndicator.setViewPager(pager);
    }

    @Override
    public void reloadContent() {
        Log.d("TestDebug", "onUpdate called in PagerLauncherFragment");
        populatePages();
    }

    @Override
    public LauncherType getLauncherType() {
        return LauncherType.ADVANCED;
    }

    @Override
    public void setApp(AppFacade selectedApp) {
        // The fragment comes from the adapter's own list, so it is the same instance shown at the
        // current position.
        if (pageAdapter == null)
            return;
        ((LauncherPageFragment) pageAdapter.getItem(pager.getCurrentItem())).setApp(selectedApp);
    }

    /**
     * Works in dp by dividing pixel sizes by density. It starts from the number of rows that fit
     * when spacing is ignored, then drops rows while the leftover height is smaller than the gaps
     * between rows. For example, height 500, row 120 and spacing 20 give 4 rows, but the leftover
     * 20 is less than 60, so it drops to 3 rows, whose leftover 140 covers 40; with 2 columns that
     * is 6 items. A pager shorter than one row yields 0.
     */
    private int computeItemsPerPage() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int columnHeight = columnCount == 2 ? R.dimen.launcher_column_size : R.dimen.launcher_column_size_3x;
        int columnSize = (int) (getResources().getDimension(columnHeight) / metrics.density);
        int pagerHeight = (int) (pager.getHeight() / metrics.density + 0.5);
        int divisor = pagerHeight / columnSize;
        int verticalSpacing = (int) (getResources().getDimension(R.dimen.grid_vertical_spacing) / metrics.density);

        while ((pagerHeight - (columnSize * divisor)) < (divisor - 1) * verticalSpacing)
            divisor--;

        return divisor * columnCount;
    }

    /**
     * getItem returns the prebuilt fragments instead of creating new ones, so the list passed in
     * fixes the page count and order.
     */
    private static class PageAdapter extends FragmentStatePagerAdapter {

        private final List<LauncherPageFragment> pages;

        public PageAdapter(FragmentManager fm, List<LauncherPageFragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}

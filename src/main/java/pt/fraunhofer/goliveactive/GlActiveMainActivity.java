/*
 * Hosts the two video lists as swipeable pages under a tab bar. onCreate sets the layout, binds
 * the pager and tabs, installs GlActivePagerAdapter and keeps the pager and tabs in step. A page
 * swipe moves the tab selection, and a tab tap moves the pager. Tab order must match the adapter's
 * positions: 0 for fitness and 1 for vital.
 */
package pt.fraunhofer.goliveactive;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;

public class GlActiveMainActivity extends SubscriptionDependantActivity {

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goliveactive_main_activity);
        // Binding must follow setContentView, because it looks the views up in the content just
        // set.
        ButterKnife.bind(this);

        // Uses the support fragment manager because the pages are support fragments.
        GlActivePagerAdapter adapter = new GlActivePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Relays page changes to the tab layout so the selected tab follows swipes.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions are used directly as page indexes.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public AppFacade getAppFacade() {
        // Returns the facade registered for GOLIVE_ACTIVE in the application's app holder.
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GOLIVE_ACTIVE);
    }
}

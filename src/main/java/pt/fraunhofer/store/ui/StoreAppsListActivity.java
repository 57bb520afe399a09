/*
 * Shows the store inventory as one sectioned list and opens a details screen for a tapped SKU.
 * onResume asks the presenter to load the inventory, and the presenter calls showApps with the
 * purchased, available and unavailable groups. showApps fills the adapter with a section title and
 * items for each non-empty group, and records in sectionGroups which group each section holds.
 * onAppClick turns a list position into a section and an index within that group's list, then
 * calls the matching presenter method. That method comes back through openAppDetails.
 */
package pt.fraunhofer.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;
import pt.fraunhofer.store.mvp.presenters.StoreAppDetailsPresenter;
import pt.fraunhofer.store.mvp.presenters.StoreAppsListPresenter;
import pt.fraunhofer.store.mvp.view.StoreAppsListView;

public class StoreAppsListActivity extends FragmentActivity implements StoreAppsListView {

    private static final String TAG = StoreAppsListActivity.class.getSimpleName();

    private StoreAppsListPresenter presenter;

    @BindView(R.id.apps_list) ListView mAvailableAppsList;
    @BindView(R.id.loading_spinner) LoadingSpinner mLoadingSpinner;

    private AppListAdapter appsAdapter;
    /**
     * One entry per section shown, in display order, with values 1 for available, 2 for purchased
     * and 3 for unavailable. It is rebuilt on every showApps so it always matches the adapter's
     * sections.
     */
    private final List<Integer> sectionGroups = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_appslist_layout);
        ButterKnife.bind(this);

        // This adapter gets true for its flag, while the details screen's adapter gets false.
        this.appsAdapter = new AppListAdapter(this, true);
        this.mAvailableAppsList.setAdapter(this.appsAdapter);

        this.presenter = new StoreAppsListPresenter(this, SmartCompanionApplication.getInstance().getAppsManager());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The inventory is queried again on every resume, so the list reflects purchases made on
        // the details screen.
        presenter.loadInventory();
    }

    /*
     * StoreAppsListView overrides
     */

    @Override
    public void showApps(List<SkuItem> purchasedApps, List<SkuItem> availableApps, List<SkuItem> unavailableApps) {
        mAvailableAppsList.setVisibility(View.VISIBLE);
        // The adapter and the section map are cleared together so that repeated loads replace the
        // list instead of appending to it.
        appsAdapter.clear();
        sectionGroups.clear();

        // An empty group adds no section row, so sectionGroups records which group (1 available,
        // 2 purchased, 3 unavailable) each section shows.
        if (!availableApps.isEmpty()) {
            // Sections appear as available, purchased, unavailable, which is not the order
            // showApps receives its parameters in.
            sectionGroups.add(1);
            appsAdapter.addSection(getString(R.string.available_apps));
            for (SkuItem app : availableApps) {
                appsAdapter.addSkuItem(app);
            }
        }

        if (!purchasedApps.isEmpty()) {
            sectionGroups.add(2);
            appsAdapter.addSection(getString(R.string.purchased_apps));
            for (SkuItem app : purchasedApps) {
                appsAdapter.addSkuItem(app);
            }
        }

        if (!unavailableApps.isEmpty()) {
            sectionGroups.add(3);
            appsAdapter.addSection(getString(R.string.unavailable_apps));
            for (SkuItem app : unavailableApps) {
                appsAdapter.addSkuItem(app);
            }
        }

        appsAdapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.apps_list)
    public void onAppClick(int position) {
        // The section index is treated as 1-based, since section - 1 indexes both getSectionStart
        // and sectionGroups. The extra - 1 skips the section's title row: if a section starts at
        // row 4, a tap on row 5 gives order 0.
        int section = appsAdapter.getSectionIndex(position);
        int order = position - appsAdapter.getSectionStart(section - 1) - 1;

        // The recorded group, not the section's position, picks the presenter method, because
        // empty groups add no section. For example, with no available apps, section 1 is the
        // purchased group.
        switch (sectionGroups.get(section - 1)) {
            case 1:
                presenter.openAvailableApp(order);
                break;
            case 2:
                presenter.openPurchasedApp(order);
                break;
            case 3:
                presenter.openUnavailableApp(order);
                break;
            default:
                AppLog.logErrorWithTag(TAG, "Another section? What the hell?");
                break;
        }
    }

    @Override
    public void hideAppsList() {
        // Hidden while loading; showApps makes the list visible again.
        this.mAvailableAppsList.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        this.mLoadingSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        this.mLoadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public void openAppDetails(SkuItem sku, StoreAppDetailsPresenter.ApplicationAvailability availability) {
        // Uses the detail activity's extra keys so that its onCreate can read back the SKU and
        // availability.
        Intent intent = new Intent(this, StoreAppDetailsActivity.class);
        intent.putExtra(StoreAppDetailsActivity.EXTRA_SKU_ITEM, sku);
        intent.putExtra(StoreAppDetailsActivity.EXTRA_AVAILABILITY, availability);
        startActivity(intent);
    }
}

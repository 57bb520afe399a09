/*
 * Loads the store inventory and routes taps on the store list to a details screen with the right
 * availability. loadInventory shows a spinner, hides the list and asks the purchase manager's
 * store to query, with this presenter as the callback. onQueryFinished keeps the three returned
 * lists and hands them to the view. The open methods index into those kept lists, so they rely on
 * a query having finished first, since the lists stay null until then.
 */
package pt.fraunhofer.store.mvp.presenters;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.billing.PurchaseManager;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.store.StoreManager.QueryCallback;
import pt.fraunhofer.store.mvp.view.StoreAppsListView;

public class StoreAppsListPresenter implements QueryCallback {

    private static final String TAG = "a";

    private final StoreAppsListView view;

    private final PurchaseManager inventory;

    /**
     * The lists hold the latest query result and are replaced wholesale on every onQueryFinished.
     * Positions given to the open methods are indices into these lists, not list rows.
     */
    private List<SkuItem> purchasedApps;

    private List<SkuItem> availableApps;

    private List<SkuItem> unavailableApps;

    public StoreAppsListPresenter(StoreAppsListView view, PurchaseManager iabManager) {
        this.view = view;
        this.inventory = iabManager;
    }

    /**
     * Called on every resume of the list screen. The spinner stays up until onQueryFinished hides
     * it.
     */
    public void loadInventory() {
        view.showLoading();
        view.hideAppsList();
        this.inventory.getStore().queryInventory(this);
    }

    @Override
    public void onQueryFinished(List<SkuItem> purchasedApps, List<SkuItem> availableApps, List<SkuItem> unavailableApps) {
        AppLog.logDebugWithTag(TAG, "onQueryFinished");
        this.purchasedApps = purchasedApps;
        this.availableApps = availableApps;
        this.unavailableApps = unavailableApps;

        this.view.hideLoading();
        this.view.showApps(purchasedApps, availableApps, unavailableApps);
    }

    /**
     * position must already be converted by the caller to an index within availableApps, for
     * example 0 for the first available app. The same holds for the two methods below.
     */
    public void openAvailableApp(int position) {
        view.openAppDetails(availableApps.get(position), StoreAppDetailsPresenter.ApplicationAvailability.AVAILABLE);
    }

    public void openPurchasedApp(int position) {
        view.openAppDetails(purchasedApps.get(position), StoreAppDetailsPresenter.ApplicationAvailability.PURCHASED);
    }

    public void openUnavailableApp(int position) {
        view.openAppDetails(unavailableApps.get(position), StoreAppDetailsPresenter.ApplicationAvailability.UNAVAILABLE);
    }
}

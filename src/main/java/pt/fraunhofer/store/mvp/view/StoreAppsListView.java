/*
 * Lists what the store list presenter asks of its screen: toggle the loading indicator and the
 * list, show the three inventory groups, and open the details of a chosen SKU.
 */
package pt.fraunhofer.store.mvp.view;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.store.mvp.presenters.StoreAppDetailsPresenter;

public interface StoreAppsListView {

    void hideAppsList();

    void showApps(List<SkuItem> purchasedApps, List<SkuItem> availableApps, List<SkuItem> unavailableApps);

    void openAppDetails(SkuItem sku, StoreAppDetailsPresenter.ApplicationAvailability availability);

    void showLoading();

    void hideLoading();

}

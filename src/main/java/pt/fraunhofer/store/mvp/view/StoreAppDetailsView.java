/*
 * Lists what the details presenter asks of its screen: navigation to the store, another activity
 * or another details screen, plus setters and show/hide calls for the header texts, icon,
 * included-app list and action buttons.
 */
package pt.fraunhofer.store.mvp.view;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.store.mvp.presenters.StoreAppDetailsPresenter;

public interface StoreAppDetailsView {

    void openPlayStore(String packageManager);

    void openActivityByName(String activityName);

    void setIcon(int iconResID);

    void showApp(SkuItem skuItem);

    void setTitle(String title);

    void showPrice(String name, String price);

    /**
     * Receives app IDs, not names; the implementation resolves each ID to an app.
     */
    void showIncludedApps(List<Integer> appNames);

    /**
     * Used to open details for an app inside a bundle, carrying the availability to show there.
     */
    void openAppDetails(SkuItem sku, StoreAppDetailsPresenter.ApplicationAvailability availability);

    void setDescription(String texr);

    void hideActionButtons();

    void showOpenAppButton();

    void showUnsubscribeButton();

    void showSubscribeButton();

    void hideSubscribeButton();

    void showUnavailableReason(String text);

    /**
     * Called from the presenter's constructor, before refreshView runs.
     */
    void setupAppsList();

}

/*
 * Drives the app-details screen for one SKU, which is either a single app or a bundle of apps. The
 * presenter is built with the SKU, the purchase manager and app registry it looks things up in, a
 * package name and the SKU's availability. It pushes everything to the view through
 * StoreAppDetailsView. refreshView draws the title, price, description, icon or included apps and
 * the action buttons from the SKU and availability. The action methods open the store page, launch
 * the app, start a purchase or open an included app's details. subscribe changes the held
 * availability and redraws, so the screen always reflects the last known state.
 */
package pt.fraunhofer.store.mvp.presenters;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppRegistry;
import pt.fraunhofer.homesmartcompanion.apps.billing.PurchaseManager;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.AppFacadeSku;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsRepository;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionBroadcast;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.store.mvp.view.StoreAppDetailsView;

public class StoreAppDetailsPresenter {

    private static final String TAG = StoreAppDetailsPresenter.class.getSimpleName();

    /**
     * Which of the store list's three groups the SKU came from; refreshView picks the action
     * buttons from it, and included apps opened from a bundle inherit it.
     */
    public enum ApplicationAvailability {
        PURCHASED, AVAILABLE, UNAVAILABLE
    }

    private final StoreAppDetailsView view;

    private final SkuItem sku;

    private final PurchaseManager skuRepository;

    private final AppRegistry appCatalog;

    private final String packageName;

    /**
     * Not final because subscribe switches it to PURCHASED after a purchase call, and the next
     * refreshView draws from the new value.
     */
    private ApplicationAvailability availability;

    /**
     * The constructor ends by calling view.setupAppsList, so the view must be able to build its
     * list before it holds a reference to this presenter.
     */
    public StoreAppDetailsPresenter(StoreAppDetailsView view, SkuItem sku,
                                    PurchaseManager skuRepository, AppRegistry appCatalog, String packageName, ApplicationAvailability availability) {
        this.sku = sku;
        this.skuRepository = skuRepository;
        this.appCatalog = appCatalog;
        this.view = view;
        this.packageName = packageName;
        this.availability = availability;

        view.setupAppsList();
    }

    /**
     * Safe to call repeatedly, as the activity does on every start. It only sets texts and
     * visibilities, so it can show more but does not reset what an earlier call displayed.
     */
    public void refreshView() {
        this.view.setTitle(sku.getName());
        // The token is passed as the price string, and the name and price are only shown when the
        // token is non-null.
        if (sku.getToken() != null) {
            this.view.showPrice(sku.getName(), sku.getToken());
        }

        this.view.setDescription(sku.getTitle());

        // A bundle lists its app IDs and uses a fixed icon. A single app gets its own icon, and an
        // open button only when it is both purchased and reported available by the SKU.
        if (sku.isBundle()) {
            this.view.showIncludedApps(sku.getAppIds());
            this.view.setIcon(R.drawable.ic_launcher_manageapps);
        } else {
            this.view.showApp(sku);
            if (availability == ApplicationAvailability.PURCHASED && sku.isAvailable()) {
                view.showOpenAppButton();
            }
        }

        // A null availability falls through to the last branch, just like UNAVAILABLE: the SKU's
        // receipt text is shown as the reason and all action buttons are hidden.
        if (availability == ApplicationAvailability.PURCHASED) {
            view.showUnsubscribeButton();
            view.hideSubscribeButton();
        } else if (availability == ApplicationAvailability.AVAILABLE) {
            view.showSubscribeButton();
        } else {
            view.showUnavailableReason(sku.getReceipt());
            view.hideActionButtons();
        }
    }

    /**
     * The activity passes its own package name, so this opens the store page of the hosting
     * application rather than of the SKU.
     */
    public void openStore() {
        view.openPlayStore(packageName);
    }

    /**
     * Only a single-app SKU can be launched. Exactly one app ID is required, and empty or multi-ID
     * lists are logged and ignored. The class name from the registry becomes the activity to
     * start.
     */
    public void launchApp() {
        List<Integer> apps = sku.getAppIds();
        if (apps.size() == 1) {
            view.openActivityByName(appCatalog.getApp(apps.get(0)).getClassName());
        } else {
            AppLog.logErrorWithTag(TAG, "This SkuItem should only contain 1 element: " + Arrays.toString(apps.toArray()));
        }
    }

    public String getSkuId() {
        return sku.getSku();
    }

    /**
     * The purchase is handed to the purchase manager together with launcher settings, a fresh
     * SubscriptionBroadcast and the application context. The local state is then marked PURCHASED
     * right away, without waiting for any result from that call.
     */
    public void subscribe() {
        SettingsRepository settingsRepository = SettingsManager.getInstance().getRepository();
        skuRepository.purchase(sku, settingsRepository.getLauncherSettings(), new SubscriptionBroadcast(), SmartCompanionApplication.getAppContext());
        availability = ApplicationAvailability.PURCHASED;
        refreshView();
    }

    /**
     * order is an index into this SKU's app ID list, so it must be within 0..size-1. For example,
     * order 0 opens the first included app.
     */
    public void openIncludedApp(int order, Context context) {
        int appID = sku.getAppIds().get(order);

        // The local sku shadows the field. It prefers a SKU the purchase manager knows for that
        // app, and otherwise wraps the registry's AppFacade in an AppFacadeSku.
        SkuItem sku = skuRepository.findSkuByAppId(appID);
        if (sku == null) {
            AppFacade app = appCatalog.getApp(appID);
            sku = new AppFacadeSku(app, context);
        }

        // The bundle's own availability is passed on, so an app opened from a purchased bundle is
        // shown as purchased.
        view.openAppDetails(sku, availability);
    }

}

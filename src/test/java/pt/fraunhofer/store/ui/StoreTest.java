package pt.fraunhofer.store.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.GuideMeSku;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.store.BillingStore;
import pt.fraunhofer.store.mvp.presenters.StoreAppDetailsPresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store of a flavour that configures one: the app attaches the billing store at its start
 * (SmartCompanionApplication.initAppsManager); Play billing's stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void theSubscriptionTiersAreListedAsNotForSale() {
        SmartCompanionApplication app = Phone.setUp();
        app.getAppsManager().setStore(new BillingStore(app));

        StoreAppsListActivity list = Robolectric.buildActivity(StoreAppsListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AppListAdapter rows = (AppListAdapter) ((ListView) list.findViewById(R.id.apps_list)).getAdapter();
        assertEquals(app.getString(R.string.unavailable_apps), rows.getRow(0).title);
        assertEquals(1 + app.getAppsManager().getBundle().getSkus().size(), rows.getCount());

        StoreAppDetailsActivity details = open(list, 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.app_unavailable_reason).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.action_button_linear_layout).getVisibility());
    }

    @Test
    public void aSubscriptionToAnAppStaysUnpaid() {
        SmartCompanionApplication app = Phone.setUp();
        app.getAppsManager().setStore(new BillingStore(app));
        // An app of the full bundle, opened as the store list opens it.
        Intent intent = new Intent(app, StoreAppDetailsActivity.class)
                .putExtra(StoreAppDetailsActivity.EXTRA_SKU_ITEM, new GuideMeSku())
                .putExtra(StoreAppDetailsActivity.EXTRA_AVAILABILITY, StoreAppDetailsPresenter.ApplicationAvailability.AVAILABLE);
        StoreAppDetailsActivity details = Robolectric.buildActivity(StoreAppDetailsActivity.class, intent).setup().get();

        details.findViewById(R.id.subscribe_btn).performClick();

        // Billing answers unpaid: no success dialog, the app stays to be bought.
        assertNull(Phone.nextStarted(InformDialogActivity.class));
        assertEquals(View.VISIBLE, details.findViewById(R.id.subscribe_btn).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.unsubscribe_btn).getVisibility());
    }

    @Test
    public void aPaidSubscriptionIsListedAsPurchasedAndOffersItsPlayPage() {
        SmartCompanionApplication app = Phone.setUp();
        app.getAppsManager().setStore(new BillingStore(app) {
            @Override
            protected boolean isPaid(SkuItem sku) {
                return true;
            }
        });

        StoreAppsListActivity list = Robolectric.buildActivity(StoreAppsListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AppListAdapter rows = (AppListAdapter) ((ListView) list.findViewById(R.id.apps_list)).getAdapter();
        assertEquals(app.getString(R.string.purchased_apps), rows.getRow(0).title);

        StoreAppDetailsActivity details = open(list, 1);
        assertEquals(View.GONE, details.findViewById(R.id.subscribe_btn).getVisibility());
        details.findViewById(R.id.unsubscribe_btn).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(details).getNextStartedActivity().getDataString());
    }

    /** Taps a row of the list and opens the details screen it asks for. */
    private static StoreAppDetailsActivity open(StoreAppsListActivity list, int row) {
        ListView view = list.findViewById(R.id.apps_list);
        view.performItemClick(null, row, row);
        Intent intent = Phone.nextStarted(StoreAppDetailsActivity.class);
        return Robolectric.buildActivity(StoreAppDetailsActivity.class, intent).setup().get();
    }
}

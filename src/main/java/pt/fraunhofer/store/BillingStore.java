package pt.fraunhofer.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.store.billing.util.IabHelper;

/**
 * Stand-in for Google Play billing (not rebuilt here): it offers the bundle's SKUs and answers
 * that none of them is paid. Only a test may make a SKU paid, by overriding isPaid.
 */
public class BillingStore {

    private final IabHelper iabHelper;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingStore(Context context) {
        this.iabHelper = new IabHelper(context);
        // Once the store has answered, the app applies what is paid.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SmartCompanionApplication.getInstance().updateApps(getPurchases());
            }
        });
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    /**
     * Sorts the bundle's SKUs into paid, available and unavailable ones and answers on the main
     * thread.
     */
    public void queryInventory(final StoreManager.QueryCallback callback) {
        final List<SkuItem> purchased = new ArrayList<>();
        final List<SkuItem> available = new ArrayList<>();
        final List<SkuItem> unavailable = new ArrayList<>();
        for (SkuItem sku : skus()) {
            if (isPaid(sku)) {
                purchased.add(sku);
            } else if (sku.isAvailable()) {
                available.add(sku);
            } else {
                unavailable.add(sku);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onQueryFinished(purchased, available, unavailable);
            }
        });
    }

    /** The stand-in: nothing is ever paid. */
    protected boolean isPaid(SkuItem sku) {
        return false;
    }

    private List<SkuItem> getPurchases() {
        List<SkuItem> purchases = new ArrayList<>();
        for (SkuItem sku : skus()) {
            if (isPaid(sku)) {
                purchases.add(sku);
            }
        }
        return purchases;
    }

    private List<SkuItem> skus() {
        return new ArrayList<>(SmartCompanionApplication.getInstance().getAppsManager().getBundle().getSkus());
    }
}

/*
 * Provides in-app billing purchases to store screens. onCreate takes the shared IabHelper from the
 * application's store. startPurchase launches the purchase flow with a developer payload.
 * onActivityResult forwards billing results to the helper. onIabPurchaseFinished reports to
 * subclasses through onPurchaseFailed or onPurchaseSucceeded. Once onDestroy clears the helper,
 * both result paths return early.
 */
package pt.fraunhofer.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.store.billing.util.IabHelper;
import pt.fraunhofer.store.billing.util.IabResult;
import pt.fraunhofer.store.billing.util.Purchase;

public abstract class PurchaseActivity extends FragmentActivity implements
        IabHelper.OnIabPurchaseFinishedListener {

    private static final String TAG = PurchaseActivity.class.getSimpleName();

    /**
     * Shared with the application's store, not owned here. It is set in onCreate and nulled in
     * onDestroy, and both result callbacks check for null.
     */
    protected IabHelper iabHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.iabHelper = SmartCompanionApplication.getInstance().getAppsManager().getStore().getIabHelper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.iabHelper = null;
    }

    protected void startPurchase(String sku) {

        // The payload is derived from the SKU so that verifyDeveloperPayload can check it when the
        // purchase comes back.
        String payload = SubscriptionDefaults.SubscriptionFeatures.getInstance().createDeveloperPayload(sku);

        // 10001 is the request code the helper receives again in handleActivityResult, and this
        // activity is passed as the finish listener.
        iabHelper.launchPurchaseFlow(this, sku, 10001, this, payload);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null) {
            return;
        }

        // The helper reports whether the result belonged to its purchase flow; any other result
        // goes to the default handling.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (iabHelper == null) {
            return;
        }
        // Three outcomes are possible. A failure goes to onPurchaseFailed. A payload that fails
        // verification is only logged, and neither subclass hook is called. A verified purchase
        // goes to onPurchaseSucceeded.
        if (result.isFailure()) {
            onPurchaseFailed(result);
            return;
        }

        if (!SubscriptionDefaults.SubscriptionFeatures.getInstance().verifyDeveloperPayload(purchase)) {
            Log.d(TAG, "Error purchasing. Authenticity verification failed.");
            return;
        }

        Log.d(TAG, "Purchase successful.");
        onPurchaseSucceeded(result, purchase);
    }

    /**
     * Package-private, so only subclasses in this package can implement these hooks.
     */
    abstract void onPurchaseFailed(IabResult result);

    abstract void onPurchaseSucceeded(IabResult result, Purchase purchase);

}

package pt.fraunhofer.store.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's in-app billing helper (Play billing is not rebuilt here): there is no
 * billing service, so every purchase flow ends at once as failed and nothing is bought.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context) {
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing unavailable"), null);
    }

    /** No purchase screen is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

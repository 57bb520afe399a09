/*
 * Builds a debugging dialog that lists the SKUs of one of three SKU bundles, chosen by an index
 * stored in the fragment arguments. Each SKU gets a checkbox, ticked when PurchaseManager reports
 * it as purchased. Toggling a checkbox only updates a local array. OK compares that array with the
 * snapshot taken when the dialog was built and calls refund or purchase for each changed SKU. The
 * neutral button closes this dialog and shows a new instance for the next bundle.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.billing.PurchaseManager;
import pt.fraunhofer.homesmartcompanion.apps.bundle.FullBundle;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SafetyBundle;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuBundle;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SubscriptionBundle;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionBroadcast;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DebugBillerFragment extends DialogFragment {

    private static final String TAG = DebugBillerFragment.class.getSimpleName();

    /**
     * The chosen bundle's SKUs in toArray order; index i lines up with names, originalPurchases
     * and selectedPurchases.
     */
    private Object[] skus;

    private static final String MODE_ARG = "biller-mode";

    /**
     * The mode argument indexes this array, so valid values are 0 to 2.
     */
    private final SkuBundle[] billers = new SkuBundle[]{
            new SubscriptionBundle(),
            new FullBundle(),
            new SafetyBundle()
    };

    /**
     * References
     */
    private PurchaseManager billingManager;

    /**
     * Initial purchases.
     */
    private boolean[] originalPurchases;
    /**
     * Current purchases.
     */
    private boolean[] selectedPurchases;


    /**
     * Will create a new DebugBillerFragment instance
     * @param usedBiller what biller to use
     * @return A new DebugBillerFragment
     */
    public static DebugBillerFragment newInstance(int usedBiller) {
        DebugBillerFragment fragment = new DebugBillerFragment();
        Bundle args = new Bundle();
        // The mode is kept in the arguments Bundle rather than in a field, so it survives when the
        // fragment is recreated.
        args.putInt(MODE_ARG, usedBiller);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int mode = getArguments().getInt(MODE_ARG);
        // A mode outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
        final SkuBundle sBiller = billers[mode];
        billingManager = SmartCompanionApplication.getInstance().getAppsManager();
        // The dialog works on this array snapshot from here on, so the checkbox order follows this
        // iteration order.
        skus = sBiller.getSkus().toArray();
        AppLog.logDebugWithTag(TAG, "Flavor SKUs: "+ Arrays.toString(this.skus));
        Set<SkuItem> previousSkuItems = billingManager.getPurchasedSkus();
        AppLog.logDebugWithTag(TAG, "Purchased SKUs: "+Arrays.toString(previousSkuItems.toArray()));

        String[] names = new String[skus.length];
        this.originalPurchases = new boolean[skus.length];
        this.selectedPurchases = new boolean[skus.length];
        for (int i=0; i<skus.length; i++) {
            SkuItem sku = (SkuItem)skus[i];
            names[i] = sku.getName();
            // Both arrays start equal. selectedPurchases is also passed to the dialog as its
            // initial checked state, and the checkbox listener keeps it in sync.
            this.selectedPurchases[i] = this.originalPurchases[i] = previousSkuItems.contains(sku);
        }

        AppLog.logDebugWithTag(TAG, "Purchased Items: "+Arrays.toString(originalPurchases));

        return new AlertDialog.Builder(getActivity())
                .setTitle("Debug Biller: "+sBiller.getClass().getSimpleName())
                .setMultiChoiceItems(names, selectedPurchases, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        setItemChecked(which, isChecked);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitPurchases();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .setNeutralButton("switch", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Wraps around: with three bundles, mode 2 switches to 0.
                        switchBiller((mode+1)%billers.length);
                    }
                })
                .create();
    }


    private void setItemChecked(int which, boolean isChecked) {
        this.selectedPurchases[which] = isChecked;
    }

    private void submitPurchases() {
        AppLog.logDebugWithTag(TAG, "Flavor SKUs: "+Arrays.toString(this.skus));
        AppLog.logDebugWithTag(TAG, "Old Purchases: "+Arrays.toString(originalPurchases));
        AppLog.logDebugWithTag(TAG,"New purchases: "+Arrays.toString(selectedPurchases));

        List<SkuItem> purchaseList = new ArrayList<>();
        List<SkuItem> refundList = new ArrayList<>();

        for (int i=0; i<selectedPurchases.length; i++) {
            // Only rows whose state differs from the start are acted on. For example, original
            // [true,false] and selected [false,true] refunds the first SKU and purchases the
            // second.
            if (selectedPurchases[i] != originalPurchases[i]) {
                SkuItem sku = (SkuItem)skus[i];
                if (selectedPurchases[i])
                    purchaseList.add(sku);
                else
                    refundList.add(sku);
            }
        }

        // All refunds are issued before any purchase. Each call gets the launcher settings, a new
        // SubscriptionBroadcast and the application context.
        for (SkuItem sku : refundList) {
            billingManager.refund(
                    sku,
                    SettingsManager.getInstance().getRepository().getLauncherSettings(),
                    new SubscriptionBroadcast(),
                    SmartCompanionApplication.getAppContext());
        }

        for (SkuItem sku : purchaseList) {
            billingManager.purchase(
                    sku,
                    SettingsManager.getInstance().getRepository().getLauncherSettings(),
                    new SubscriptionBroadcast(),
                    SmartCompanionApplication.getAppContext());
        }
    }

    private void cancel() {
        dismiss();
    }

    private void switchBiller(int mode) {
        // This dialog is dismissed first. The same transaction then removes any fragment tagged
        // "dialog", is added to the back stack, and shows the replacement under the tag
        // "debug-dialog".
        dismiss();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DebugBillerFragment newDebugBillerFragment = newInstance(mode);
        newDebugBillerFragment.show(ft, "debug-dialog");
    }

}

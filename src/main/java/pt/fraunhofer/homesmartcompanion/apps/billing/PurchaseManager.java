/*
 * Tracks which SKUs are purchased and turns each purchase into app activation and feature enabling
 * in the app registry. initBillingInfo rebuilds the whole state from a list without saving or
 * broadcasting. updatePurchases, purchase, refund and replaceSku change the registry and
 * purchasedSkus together under one lock, then save the settings asynchronously and broadcast the
 * changed SKU. The offered bundle is fixed in the constructor. Once a non-null launcher is set, it
 * is used whenever an app is deactivated, so it must be set before any refund or replacement that
 * removes apps.
 */
package pt.fraunhofer.homesmartcompanion.apps.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppRegistry;
import pt.fraunhofer.homesmartcompanion.apps.FeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.SubscriptionAppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.FullBundle;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuBundle;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SubscriptionBundle;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.BasicSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.ComfortSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.CompleteSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.EaseSku;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILauncherSettings;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionBroadcast;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.store.BillingStore;

public class PurchaseManager {

    private static final String TAG = "a";

    private final AppRegistry appRegistry;
    /**
     * Guards the multistep updates to facades and purchasedSkus so they do not interleave; single
     * calls such as contains rely on the synchronized set instead.
     */
    private final Object lock = new Object();

    /**
     * Equality follows SkuItem.equals, so two instances with the same sku string count as one
     * entry.
     */
    private final Set<SkuItem> purchasedSkus;

    private BillingStore store;
    private LauncherManager launcher;

    private final SkuBundle bundle;

    public PurchaseManager(AppRegistry appRegistry) {
        this.appRegistry = appRegistry;
        this.purchasedSkus = Collections.synchronizedSet(new HashSet<SkuItem>());

        // With a custom configuration, FullBundle offers the tiers plus individual and bundle
        // SKUs; otherwise SubscriptionBundle offers only the four tiers.
        if (SubscriptionDefaults.getCustomConfiguration() != null) {
            bundle = new FullBundle();
        } else {
            bundle = new SubscriptionBundle();
        }
    }

    /**
     * Once a non-null launcher is stored, later calls are ignored; a null argument leaves the
     * field open for the next call.
     */
    public void setLauncher(LauncherManager launcher) {
        if (this.launcher == null)
            this.launcher = launcher;
    }

    public void setStore(BillingStore store) {
        this.store = store;
    }

    /**
     * Resets every visible app and every feature from scratch: anything not named by some purchase
     * is switched off, except hidden apps.
     */
    public void initBillingInfo(List<SkuItem> purchases) {
        AppLog.logDebugWithTag(TAG, "initBillingInfo: " + Arrays.toString(purchases.toArray()));
        Collection<AppFacade> appFacades = appRegistry.getVisibleApps();

        Set<Integer> purchasedAppIds = new HashSet<>();
        Set<Integer> purchasedFeatureIds = new HashSet<>();

        if(!purchases.isEmpty()) {
            // Collect app and feature ids corresponding to purchases
            for (SkuItem sku : purchases) {
                purchasedAppIds.addAll(sku.getAppIds());
                purchasedFeatureIds.addAll(sku.getFeatureIds());
            }
        }
        synchronized (lock) {
            // Set apps purchased status
            for (AppFacade appFacade : appFacades) {
                // Hidden apps count as purchased; because of the short-circuit their ids are not
                // consumed from the set.
                boolean isPurchased = appFacade.isHidden() || purchasedAppIds.remove(appFacade.getAppId());
                appFacade.setActive(isPurchased, false);
                AppLog.logDebugWithTag(TAG, "App "+appFacade.getClassName()+" purchased? "+isPurchased);
            }

            // Set features purchased status
            for (FeatureFacade f : appRegistry.getFeatures()) {
                // remove both tests membership and drops the id, so a feature named by several
                // SKUs is matched once.
                boolean isPurchased = purchasedFeatureIds.remove(f.getFeatureId());
                f.setEnabled(isPurchased);
                AppLog.logDebugWithTag(TAG, "Feature "+f.getFeatureId()+" purchased? "+isPurchased);

            }

            // Replaces the applied set wholesale; a list with duplicates collapses to one entry
            // per sku string.
            purchasedSkus.clear();
            purchasedSkus.addAll(purchases);
        }
    }

    /**
     * Example: applied {A, B}, current [B, C] refunds A, clears the set, then purchases B and C,
     * so B is applied again and each of B and C is saved and broadcast.
     */
    public void updatePurchases(List<SkuItem> currentPurchases, ILauncherSettings settings, SubscriptionBroadcast broadcast, Context context) {
        // Unset removed purchases
        Set<SkuItem> purchasesSet = new HashSet<>(currentPurchases);
        // The copy is iterated because refund removes entries from purchasedSkus during the loop.
        ArrayList<SkuItem> appliedPurchases = new ArrayList<>(purchasedSkus);
        for (SkuItem s : appliedPurchases) {
            if (!purchasesSet.contains(s)) {
                refund(s, settings, broadcast, context);
            }
        }
        // Clearing keeps purchase() from skipping SKUs that stay, so each current SKU is
        // re-applied.
        purchasedSkus.clear();

        // Set added purchases
        for (SkuItem s : currentPurchases) {
            purchase(s, settings, broadcast, context);
        }
    }

    public void purchase(SkuItem sku, ILauncherSettings settings, SubscriptionBroadcast broadcast, Context context) {

        // A repeat purchase only logs; nothing is saved or broadcast.
        if(purchasedSkus.contains(sku)) {
            AppLog.logWarnWithTag(TAG, "Sku "+ sku.getName() +" already purchased!");
            return;
        }

        applyPurchase(settings, broadcast, context, sku, true);
    }

    public void refund(SkuItem sku, ILauncherSettings settings, SubscriptionBroadcast broadcast, Context context) {
        // Refunding an unapplied SKU only logs; nothing is saved or broadcast.
        if(!purchasedSkus.contains(sku)) {
            AppLog.logWarnWithTag(TAG, "Sku "+ sku.getName() +" not purchased in the first place!");
            return;
        }

        applyPurchase(settings, broadcast, context, sku, false);
    }

    /**
     * Facade changes and the set update happen under the lock; saving and broadcasting run after
     * it is released.
     */
    private void applyPurchase(ILauncherSettings settings, SubscriptionBroadcast broadcast, Context context, SkuItem sku, boolean purchased) {
        synchronized (lock) {
            updateApps(sku, purchased, settings, context);
            updateFeatures(sku, purchased, context);
            if (purchased) {
                purchasedSkus.add(sku);
            } else {
                purchasedSkus.remove(sku);
            }
        }

        // Save purchases in the system
        settings.saveAsync();

        // Broadcast the change
        broadcast.sendChangeBroadcastWithSku(context, sku);
    }

    /**
     * Each feature id is looked up in the registry and enabled or disabled to match the purchase
     * state.
     */
    private void updateFeatures(SkuItem sku, boolean purchased, Context context) {
        List<Integer> featureIds = sku.getFeatureIds();
        if (!featureIds.isEmpty()) {
            for (Integer id : featureIds) {
                FeatureFacade obj = appRegistry.getFeature(id);
                AppLog.logDebugWithTag(TAG, "Set " + obj.getLabel(context) + (purchased ? " purchased" : " not purchased"));
                obj.setEnabled(purchased);
            }
        }
    }

    /**
     * Purchases only activate apps; refunds also call launcher.replaceApp for each app, so the
     * launcher must be set first.
     */
    private void updateApps(SkuItem sku, boolean purchased, ILauncherSettings settings, Context context) {
        List<Integer> appIds = sku.getAppIds();
        if (!appIds.isEmpty()) {
            for (Integer id : appIds) {
                AppFacade appFacade = appRegistry.findApp(id, false);
                AppLog.logDebugWithTag(TAG, "Set " + appFacade.getLabel(context) + (purchased ? " purchased" : " not purchased"));
                if (purchased) {
                    appFacade.setActive(true, true);
                } else {
                    appFacade.setActive(false, true);
                    launcher.replaceApp(appFacade, false);
                }
            }
        }
    }

    /**
     * Only the differences are applied, so apps and features in both SKUs are left untouched.
     * Example: old apps {1, 2, 3}, new {2, 3, 4} gives incoming {4} and outgoing {1}. oldSku is
     * not checked against purchasedSkus.
     */
    public void replaceSku(ILauncherSettings settings, SubscriptionBroadcast broadcast, Context context, SkuItem oldSku, SkuItem newSku) {

        List<Integer> oldAppIds = oldSku.getAppIds();
        List<Integer> newAppIds = newSku.getAppIds();
        Set<Integer> incomingApps = new HashSet<>(newAppIds);
        incomingApps.removeAll(oldAppIds);
        Set<Integer> outgoingApps = new HashSet<>(oldAppIds);
        outgoingApps.removeAll(newAppIds);

        List<Integer> oldFeatureIds = oldSku.getFeatureIds();
        List<Integer> newFeatureIds = newSku.getFeatureIds();
        Set<Integer> incomingFeatures = new HashSet<>(newFeatureIds);
        incomingFeatures.removeAll(oldFeatureIds);
        Set<Integer> outgoingFeatures = new HashSet<>(oldFeatureIds);
        outgoingFeatures.removeAll(newFeatureIds);

        synchronized (lock) {
            // Incoming apps are activated before outgoing ones are deactivated and replaced in the
            // launcher.
            applyAppChanges(incomingApps, outgoingApps, settings);
            applyFeatureChanges(incomingFeatures, outgoingFeatures);
            purchasedSkus.remove(oldSku);
            purchasedSkus.add(newSku);
        }

        // Save purchases in the system
        settings.saveAsync();

        // Broadcast the change
        broadcast.sendChangeBroadcastWithSku(context, newSku);
    }

    private void applyAppChanges(Set<Integer> incomingApps, Set<Integer> outgoingApps, ILauncherSettings settings) {
        AppFacade appFacade;
        for (Integer appId : incomingApps) {
            appFacade = appRegistry.findApp(appId, false);
            appFacade.setActive(true, true);
        }
        for (Integer appId : outgoingApps) {
            appFacade = appRegistry.findApp(appId, false);
            appFacade.setActive(false, true);
            launcher.replaceApp(appFacade, false);
        }
    }

    private void applyFeatureChanges(Set<Integer> incomingFeatures, Set<Integer> outgoingFeatures) {
        for (Integer featureId : incomingFeatures) {
            appRegistry.getFeature(featureId).setEnabled(true);
        }
        for (Integer featureId : outgoingFeatures) {
            appRegistry.getFeature(featureId).setEnabled(false);
        }
    }

    /**
     * Maps a SubscriptionType name to a new SKU. An unknown name is logged and falls back to EASE;
     * a null name throws NullPointerException from valueOf, which is not caught.
     */
    public static SkuItem createSku(String subscriptionType) {
        SkuItem sku;

        SubscriptionType type = SubscriptionType.EASE;

        try {
            type = SubscriptionType.valueOf(subscriptionType);
        } catch (IllegalArgumentException e) {
            AppLog.logErrorWithTag(TAG, "Unknown SubscriptionType");
        }

        switch (type) {
            case COMFORT:
                sku = new ComfortSku();
                break;

            case COMPLETE:
                sku = new CompleteSku();
                break;

            case BASIC:
                sku = new BasicSku();
                break;

            case EASE:
            default:
                sku = new EaseSku();
        }
        return sku;
    }

    /**
     * Returns the live synchronized set, so later changes by this manager show through to the
     * caller.
     */
    public Set<SkuItem> getPurchasedSkus() {
        return purchasedSkus;
    }

    /**
     * Empty purchases give "-". Otherwise each sku string is followed by the delimiter and the
     * last one is trimmed: "a" and "b" with ", " give "a, b, " and then "a, b". Order follows
     * HashSet iteration.
     */
    public String joinSkuNames(String delimiter) {
        StringBuilder sb = new StringBuilder();
        Set<SkuItem> purchases = purchasedSkus;
        if (purchases.isEmpty()) return "-";
        for(SkuItem sku: purchases) {
            sb.append(sku.getSku()).append(delimiter);
        }
        String joinedSkus = sb.toString();
        return joinedSkus.substring(0, joinedSkus.length() - delimiter.length());
    }

    /**
     * Collects the app ids of all purchases. EASE is the result when none match; COMPLETE is
     * checked last, so it wins when apps from both COMFORT and COMPLETE are present.
     */
    public String getSubscriptionType() {
        SubscriptionType subscriptionType = SubscriptionType.EASE;
        Set<Integer> enabledApps = new HashSet<>();
        Set<SkuItem> purchases = purchasedSkus;
        for(SkuItem sku: purchases){
            enabledApps.addAll(sku.getAppIds());
        }

        for (int appId : SubscriptionAppIds.getAppIds(SubscriptionType.COMFORT)) {
            if (enabledApps.contains(appId)) {
                subscriptionType = SubscriptionType.COMFORT;
                break;
            }
        }

        for (int appId : SubscriptionAppIds.getAppIds(SubscriptionType.COMPLETE)) {
            if (enabledApps.contains(appId)) {
                subscriptionType = SubscriptionType.COMPLETE;
                break;
            }
        }

        return subscriptionType.name();
    }

    public SkuBundle getBundle() {
        return bundle;
    }

    public BillingStore getStore() {
        return store;
    }

    /**
     * Skips SKUs with more than one app id and compares the first app id of the others with appId;
     * returns null when none matches.
     */
    public SkuItem findSkuByAppId(int appId) {
        for(SkuItem sku : bundle.getSkus()) {
            AppLog.logWarnWithTag(TAG, "reading: "+sku.getSku() +": "+sku.getAppIds().get(0));

            if(!sku.isBundle() && sku.getAppIds().get(0) == appId) {
                return sku;
            }
        }
        return null;
    }


}

package pt.fraunhofer.store;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

/**
 * What a store answers about the bundle's SKUs.
 */
public final class StoreManager {

    private StoreManager() {
    }

    public interface QueryCallback {
        void onQueryFinished(List<SkuItem> purchased, List<SkuItem> available, List<SkuItem> unavailable);
    }
}

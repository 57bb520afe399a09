/*
 * Holds the set of SKUs a bundle offers, stored as given, and returns it unchanged.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle;

import java.util.Set;

public abstract class SkuBundle {
    private Set<SkuItem> skus;

    public SkuBundle(Set<SkuItem> skus) {
        this.skus = skus;
    }

    public Set<SkuItem> getSkus() {
        return skus;
    }
}

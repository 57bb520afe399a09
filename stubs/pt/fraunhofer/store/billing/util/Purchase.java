package pt.fraunhofer.store.billing.util;

/**
 * Stand-in for a purchase record of Google's in-app billing helper (Play billing is not rebuilt
 * here): the SKU bought and the developer payload sent with it.
 */
public class Purchase {

    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}

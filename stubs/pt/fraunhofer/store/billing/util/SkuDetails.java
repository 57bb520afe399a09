package pt.fraunhofer.store.billing.util;

/**
 * Stand-in for a product's store listing in Google's in-app billing helper (Play billing is not
 * rebuilt here).
 */
public class SkuDetails {

    private final String name;
    private final String title;
    private final String token;

    public SkuDetails(String name, String title, String token) {
        this.name = name;
        this.title = title;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }
}

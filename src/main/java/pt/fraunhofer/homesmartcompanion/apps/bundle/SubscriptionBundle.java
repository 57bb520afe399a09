/*
 * Offers just the four subscription tiers through SkuBundle; PurchaseManager uses it when no
 * custom configuration is present.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle;

import java.util.HashSet;
import java.util.Set;

import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.BasicSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.ComfortSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.CompleteSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.EaseSku;

public class SubscriptionBundle extends SkuBundle {

    /**
     * Static and shared by every instance, built once when the class loads.
     */
    private static final Set<SkuItem> skus = new HashSet<SkuItem>() {{
        add(new EaseSku());
        add(new ComfortSku());
        add(new CompleteSku());
        add(new BasicSku());
    }};

    public SubscriptionBundle() {
        super(skus);
    }
}

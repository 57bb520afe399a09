/*
 * Offers a fixed group of four SKUs through SkuBundle.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle;

import java.util.HashSet;
import java.util.Set;

import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.ActivityBundleSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.CameraBundleSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.EmergencySku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.HelpSku;

public class SafetyBundle extends SkuBundle {

    /**
     * Static and shared by every instance, built once when the class loads.
     */
    private static final Set<SkuItem> skus = new HashSet<SkuItem>() {{
        add(new ActivityBundleSku());
        add(new CameraBundleSku());
        add(new EmergencySku());
        add(new HelpSku());
    }};

    public SafetyBundle() {
        super(skus);
    }
}

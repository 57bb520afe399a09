/*
 * Lists the four subscription tiers together with individual and bundle SKUs and hands that set to
 * SkuBundle. PurchaseManager chooses this bundle when a custom configuration is present, so every
 * SKU here can then be resolved by findSkuByAppId or offered in the store.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle;

import java.util.HashSet;
import java.util.Set;

import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.AgendaSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.BasicSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.BloodPressureSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.CameraBundleSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.CameraSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.ComfortSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.CompleteSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.EaseSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.EmergencySku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.FallDetectionSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.FallRiskSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.GallerySku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.GoLiveActiveSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.GoLiveWearSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.GuideMeSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.HelpSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.IceSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.LauncherAppsSettingsSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.MedicationSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.MoverSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.MyStatusSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.QuestionnaireSku;
import pt.fraunhofer.homesmartcompanion.apps.bundle.pojo.ScaleSku;

public class FullBundle extends SkuBundle {

    /**
     * Built once when the class loads and shared by every FullBundle instance; getSkus returns
     * this same set, so a change through one instance shows in all. Because SkuItem equality is by
     * sku string, two entries with the same sku would collapse into one.
     */
    private static final Set<SkuItem> skus = new HashSet<SkuItem>() {{
        add(new EaseSku());
        add(new ComfortSku());
        add(new CompleteSku());
        add(new BasicSku());

        add(new AgendaSku());
        add(new CameraBundleSku());
        add(new CameraSku());
        add(new GallerySku());
        add(new EmergencySku());
        add(new FallRiskSku());
        add(new FallDetectionSku());
        add(new GuideMeSku());
        add(new HelpSku());
        add(new IceSku());
        add(new MedicationSku());
        add(new MoverSku());
        add(new MyStatusSku());
        add(new QuestionnaireSku());
        add(new GoLiveWearSku());
        add(new BloodPressureSku());
        add(new ScaleSku());
        add(new LauncherAppsSettingsSku());
        add(new GoLiveActiveSku());
    }};

    /**
     * Each instance wraps the shared static set rather than building its own.
     */
    public FullBundle() {
        super(skus);
    }
}

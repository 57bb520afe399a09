package pt.fraunhofer.homesmartcompanion.couch.pojo.subscription;

import java.util.Comparator;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.config.AppConfig;
import pt.fraunhofer.homesmartcompanion.config.DefaultAppConfig;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;
import pt.fraunhofer.license_manager.LicenseConfig;
import pt.fraunhofer.store.Store;
import pt.fraunhofer.store.billing.util.Purchase;

/**
 * Shared config whose default subscription seeds the Subscription field defaults, and the feature
 * gates that the app's flavour (its AppConfig) decides. A configured store turns on billing, the
 * Store app and the full SKU bundle; without one the license decides the subscription.
 */
public class SubscriptionDefaults
{
	public static final AppConfig config = new DefaultAppConfig();

	public static final SubscriptionDefaults INSTANCE = new SubscriptionDefaults();
	public static final SubscriptionDefaults features = INSTANCE;

	public static SubscriptionDefaults getInstance() {
		return INSTANCE;
	}

	public LicenseConfig getSettings() {
		return config.getLicenseConfig();
	}

	/** The OAuth audience of the tokens that the servers accept. */
	public String getScope() {
		return config.getClientId();
	}

	public String getAuthScope() {
		return config.getClientId();
	}

	/** The premium tier is the COMPLETE subscription. */
	public boolean isPremium() {
		return SubscriptionType.COMPLETE.name()
				.equals(SmartCompanionApplication.getInstance().getAppsManager().getSubscriptionType());
	}

	/** The user must accept the EULA, the privacy policy and the mandatory clauses. */
	public boolean isAgreementRequired() {
		return true;
	}

	public boolean isAgreementsEnabled() {
		return isAgreementRequired();
	}

	public boolean isFallRiskAvailable() {
		return true;
	}

	public static boolean isFallRiskSupported() {
		return INSTANCE.isFallRiskAvailable();
	}

	public Store getStore() {
		return config.getStore();
	}

	/** With a store, every single SKU is offered instead of the subscription tiers only. */
	public static Store getCustomConfiguration() {
		return config.getStore();
	}

	public boolean isFacadeAccountRequired() {
		return config.isRegistrationRequired();
	}

	public boolean isInternetRequired() {
		return !config.isOfflineModeAllowed();
	}

	public static boolean isSmallIconsDefault() {
		return false;
	}

	/**
	 * The flavour's features as the store and launcher code read them.
	 */
	public static final class SubscriptionFeatures {

		private static final SubscriptionFeatures instance = new SubscriptionFeatures();

		private SubscriptionFeatures() {
		}

		public static SubscriptionFeatures getInstance() {
			return instance;
		}

		public static String getScope() {
			return config.getClientId();
		}

		/** The store whose purchases decide the apps; null when the license decides. */
		public static Store getFeatures() {
			return config.getStore();
		}

		/** Set when purchases, not the license, make up the subscription. */
		public static Store getOverride() {
			return config.getStore();
		}

		public static Store getAppsFeature() {
			return config.getStore();
		}

		public static Comparator<AppFacade> getAppComparator() {
			return config.getComparator();
		}

		public static boolean isStatisticsEnabled() {
			return config.isAnalyticsEnabled();
		}

		/** Ties a purchase to this app's client and the SKU bought. */
		public String createDeveloperPayload(String sku) {
			return config.getClientId() + "|" + sku;
		}

		public boolean verifyDeveloperPayload(Purchase purchase) {
			return purchase != null
					&& createDeveloperPayload(purchase.getSku()).equals(purchase.getDeveloperPayload());
		}
	}
}

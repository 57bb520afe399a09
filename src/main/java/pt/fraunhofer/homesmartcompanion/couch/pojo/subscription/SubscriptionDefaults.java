package pt.fraunhofer.homesmartcompanion.couch.pojo.subscription;

import pt.fraunhofer.homesmartcompanion.config.AppConfig;
import pt.fraunhofer.homesmartcompanion.config.DefaultAppConfig;

/**
 * Shared config whose default subscription seeds the Subscription field defaults.
 */
public class SubscriptionDefaults
{
	public static final AppConfig config = new DefaultAppConfig();
}

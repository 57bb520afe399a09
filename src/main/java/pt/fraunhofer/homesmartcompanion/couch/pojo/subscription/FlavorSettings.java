/*
 * Holds one shared AppConfig, a DefaultAppConfig created once when the class loads.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.subscription;

import pt.fraunhofer.homesmartcompanion.config.AppConfig;
import pt.fraunhofer.homesmartcompanion.config.DefaultAppConfig;

public class FlavorSettings {

    public static final AppConfig CONFIGS = new DefaultAppConfig();

}

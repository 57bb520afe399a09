package pt.fraunhofer.guide_me.location.couch;

/**
 * Notification Settings for the Points of Interest.
 */
public interface PoiNotificationSettings {
}

package pt.fraunhofer.guide_me.location.couch;

/**
 * <p>
 * Settings for the notifications sent when the user is inside of a POI.
 * </p>
 * 
 */
public interface IPoiNotificationSettings
{
}

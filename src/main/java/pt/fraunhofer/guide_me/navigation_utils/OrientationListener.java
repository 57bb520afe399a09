package pt.fraunhofer.guide_me.navigation_utils;

/**
 * 
 * Listener to attach to an {@link HeadingSensorTracker} to
 * receive updates when the azimuth or the accuracy state
 * is changed.
 *
 */
public interface OrientationListener
{
    /**
     * Heading in degrees 0..359.x, sent for every handled sensor event.
     */
    void onHeadingChanged(float azimuth);
    void onAccuracyStateChanged(boolean inaccurate);
}

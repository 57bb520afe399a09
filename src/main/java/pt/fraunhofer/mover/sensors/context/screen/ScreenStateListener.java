package pt.fraunhofer.mover.sensors.context.screen;

/**
 * Screen state source. isScreenOn tracks real changes only between register and unregister.
 */
public interface ScreenStateListener {

    /**
     * Check if the screen is on
     * @return
     */
    public boolean isScreenOn();

    /**
     * Listens to broadcasts regarding the screen being turned on/off
     */
    public void register();

    /**
     * Stops listening receiving broadcasts
     */
    public void unregister();
}

package pt.fraunhofer.guide_me.location.couch;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.util.Utils;

public class LocationPersister {

    private static LocationPersister instance;

    private static final long MIN_INTERVAL_MILLIS = Utils.minutesToMillis(5.0);
    /**
     * Starting one interval back lets the first fix pass the check: a time of 0 gives 0 -
     * (-300000) = 300000, which is at least the interval.
     */
    private long lastSavedTime = -MIN_INTERVAL_MILLIS;

    private LocationPersister() {
    }

    public static LocationPersister getInstance() {
        if (instance == null) {
            instance = new LocationPersister();
        }
        return instance;
    }

    /**
     * Saves the provided location if the conditions are accomplished or if <code>
     * forceSave</code> is true. This operation is asynchronous. The Location saving occurs according to the
     * {@link #MIN_INTERVAL_MILLIS specified interval between saves}.
     *
     * @param manager   The GpsManager that fetched this newLocation.
     * @param location  The new location.
     * @param forceSave Forces the saving of the location.
     */
    public void saveLocation(GpsManager manager, LocationFhp location, boolean forceSave) {
        boolean save = forceSave || isIntervalElapsed(location.getTime());
        if (save) {
            // The window restarts from the fix's own timestamp on forced saves too, so the next
            // unforced save needs another five minutes after it.
            lastSavedTime = location.getTime();
            GuideMeFacade.getInstance().getGuideStore().createDatabaseModel(location).saveAsync();
        }
    }

    private boolean isIntervalElapsed(long currentTime) {
        // A fix older than the last saved one gives a negative difference and is skipped unless it
        // is forced.
        return currentTime - lastSavedTime >= MIN_INTERVAL_MILLIS;
    }

}

package pt.fraunhofer.components.locationlib.location.geofences;

/**
 * Defines the geofence transitions that should be notified, as well as, the
 * notification of check ins.
 */
public class EventsSettings {

    static final String TAG = "EventsSettings";

    /**
     * Values that define which check ins should be notified
     *
     */
    public enum CheckInEvents {

        /**
         * No events should be notified
         */
        NONE,

        /**
         * Only check in events should be notified
         */
        CHECK_INS_ONLY,

        /**
         * Only check out events should be notified
         */
        CHECK_OUTS_ONLY,

        /**
         * All events should be notified
         */
        ALL
    }

    /**
     * Values that define which transition events should be notified
     *
     */
    public enum TransitionEvents {

        /**
         * No events should be notified
         */
        NONE,

        /**
         * Only enter events should be notified
         */
        ENTER_ONLY,

        /**
         * Only exit events should be notified
         */
        EXIT_ONLY,

        /**
         * All events should be notified
         */
        ALL
    }



    /**
     * Default transition events
     */
    public static final TransitionEvents DEFAULT_TRANSITION_EVENTS = TransitionEvents.ALL;

    /**
     * Default check ins events
     */
    public static final CheckInEvents DEFAULT_CHECK_IN_EVENTS = CheckInEvents.ALL;

    /**
     * Both settings start at ALL, so every event kind is notified by default.
     */
    private TransitionEvents transitionEvents = DEFAULT_TRANSITION_EVENTS;

    private CheckInEvents checkInEvents = DEFAULT_CHECK_IN_EVENTS;

    /**
     * @return whether enter events should be notified
     */
    public boolean isEnterEnabled() {
        // ALL enables both kinds of event and NONE enables neither. Each is*Enabled method accepts
        // its own single-kind value or ALL.
        return this.transitionEvents == TransitionEvents.ENTER_ONLY || this.transitionEvents == TransitionEvents.ALL;
    }

    /**
     * @return whether check in events should be notified
     */
    public boolean isCheckInEnabled() {
        return this.checkInEvents == CheckInEvents.CHECK_INS_ONLY || this.checkInEvents == CheckInEvents.ALL;
    }

    /**
     * @return whether exit events should be notified
     */
    public boolean isExitEnabled() {
        return this.transitionEvents == TransitionEvents.EXIT_ONLY || this.transitionEvents == TransitionEvents.ALL;
    }

    /**
     * @return whether check out events should be notified
     */
    public boolean isCheckOutEnabled() {
        return this.checkInEvents == CheckInEvents.CHECK_OUTS_ONLY || this.checkInEvents == CheckInEvents.ALL;
    }

    /**
     * @return the transition events configuration values
     */
    public TransitionEvents getTransitionEvents() {
        return this.transitionEvents;
    }

    /**
     * @return the check in events configuration values
     */
    public CheckInEvents getCheckInEvents() {
        return this.checkInEvents;
    }



    /**
     * Example output: "Transitions: ALL; Check-ins: ALL".
     */
    @Override
    public String toString() {
        String str = "Transitions: ";
        str += this.transitionEvents.toString();
        str += "; Check-ins: ";
        str += this.checkInEvents.toString();
        return str;
    }
}

package pt.fraunhofer.components.locationlib.location.geofences;

import android.os.SystemClock;

/**
 * GeofenceState class contains information about the state of a Geofence
 */
public class GeofenceState {

    static final String TAG = "GeofenceState";

    /**
     * State that defines the relative position to a geofence entity
     *
     */
    public enum State {
        /**
         * Inside a Geofence
         */
        INSIDE,
        /**
         * Outside a Geofence
         */
        OUTSIDE,
        /**
         * Unknown state relative to a Geofence
         */
        UNKNOWN
    }

    /**
     * Defines the confidence level for a state relative to a geofence (INSIDE or OUTSIDE)
     *
     */
    public enum Confidence {
        /**
         * Lowest confidence level
         */
        POSSIBLE,
        /**
         * Confidence level above POSSIBLE
         */
        LIKELY,
        /**
         * Confidence level above LIKELY
         */
        HIGHLY_LIKELY,
        /**
         * Highest confidence level
         */
        CERTAIN
    }

    /**
     * A fresh instance is UNKNOWN with CERTAIN confidence and no flags set; reset() restores
     * exactly this.
     */
    State state = GeofenceState.State.UNKNOWN;

    Confidence confidence = Confidence.CERTAIN;

    /**
     * Whether this geofence was recently entered
     */
    boolean entered = false;

    /**
     * Whether this geofence was recently exited
     */
    boolean exited = false;

    /**
     * @return the current state
     */
    public State getState() {
        return this.state;
    }

    /**
     * @return the current Location confidence level
     */
    public Confidence getConfidence() {
        return this.confidence;
    }

    /**
     * Sets the state and confidence level, recording the time of the change
     * @param state
     *            relative position to this geofence
     * @param confidence
     *          @see Confidence
     */
    public void setState(State state, Confidence confidence) {
        // onStateChanged must run before the fields are overwritten, because it compares the old
        // state and confidence with the new ones to decide which timestamps to keep.
        onStateChanged(this.state, this.confidence, state, confidence);
        this.state = state;
        this.confidence = confidence;
    }


    /**
     * Mark that the geofence has been entered
     */
    public void markEntered() {
        // entered and exited are mutually exclusive; marking one clears the other.
        this.entered = true;
        this.exited = false;
    }

    /**
     * Mark that the geofence has been exited
     */
    public void markExited() {
        this.exited = true;
        this.entered = false;
    }

    /**
     * Verifies if this geofence has been entered, optionally clearing that flag
     * @param clearEntered
     *            whether to reset the entered flag
     * @return whether the geofence has been entered
     */
    public boolean consumeEntered(boolean clearEntered) {
        // With clearEntered false this only peeks. With true it consumes the flag, so later calls
        // return false until markEntered runs again.
        boolean result = this.entered;
        if (clearEntered) {
            this.entered = false;
        }
        return result;
    }

    /**
     * Verifies if this geofence has been exited, optionally clearing that flag
     * @param clearExited
     *            whether to reset the exited flag
     * @return whether the geofence has been exited
     */
    public boolean consumeExited(boolean clearExited) {
        boolean result = this.exited;
        if(clearExited) {
            this.exited = false;
        }
        return result;
    }

    /**
     * Clears the geofence state
     */
    public void reset() {
        this.state = State.UNKNOWN;
        this.confidence = Confidence.CERTAIN;
        this.entered = false;
        this.exited = false;
        clearTimestamps();
    }





    @Override
    public boolean equals(Object obj) {
        // Equality covers state, confidence and both flags but not the timestamps, so two states
        // with different timing can be equal.
        if (obj == null || !(obj instanceof GeofenceState)) {
            return false;
        }
        GeofenceState other = (GeofenceState) obj;

        return other.getState() == this.state
                && other.getConfidence() == this.confidence
                && other.entered == this.entered
                && other.exited == this.exited;
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal states hash equally.
        int hash = this.state == null ? 0 : this.state.hashCode();
        hash = hash * 31 + (this.confidence == null ? 0 : this.confidence.hashCode());
        hash = hash * 31 + (this.entered ? 1 : 0);
        hash = hash * 31 + (this.exited ? 1 : 0);

        return hash;
    }


    /**
     * Provides the time in milliseconds that the geofence has had the given state and confidence level.
     * @param state the state for which to get the elapsed ms
     * @param confidence the confidence level for which to get the elapsed ms
     * @return the elapsed ms
     */
    public long getElapsedTime(State state, Confidence confidence) {

        // -1 remains the result for UNKNOWN state, which has no timestamps.
        long ms = -1L;
        Long recordTimeStamp;

        long nowTimeStamp = SystemClock.elapsedRealtime();

        if(state == State.INSIDE) {
            switch(confidence){
                case POSSIBLE:
                    recordTimeStamp = this.insidePossibleTime;
                    ms = nowTimeStamp - recordTimeStamp;
                    break;
                case LIKELY:
                    recordTimeStamp = this.insideLikelyTime;
                    ms = nowTimeStamp - recordTimeStamp;
                    break;
                case HIGHLY_LIKELY:
                    recordTimeStamp = this.insideHighlyLikelyTime;
                    ms = nowTimeStamp - recordTimeStamp;
                    break;
                case CERTAIN:
                    recordTimeStamp = this.insideCertainTime;
                    ms = nowTimeStamp - recordTimeStamp;
                    break;
                default:
                    break;
            }
        }
        else if(state == State.OUTSIDE) {

            switch(confidence){
                case POSSIBLE:
                    recordTimeStamp = this.outsidePossibleTime;
                    ms = nowTimeStamp - recordTimeStamp;
                    break;
                case LIKELY:
                    recordTimeStamp = this.outsideLikelyTime;
                    ms = nowTimeStamp - recordTimeStamp;
                    break;
                case HIGHLY_LIKELY:
                    recordTimeStamp = this.outsideHighlyLikelyTime;
                    ms = nowTimeStamp - recordTimeStamp;
                    break;
                case CERTAIN:
                    recordTimeStamp = this.outsideCertainTime;
                    ms = nowTimeStamp - recordTimeStamp;
                    break;
                default:
                    break;
            }
        }

        // A timestamp of -1 (never recorded or cleared) makes ms exceed now, so it is reported as
        // 0. Example: now 5000, stamp -1, gives ms 5001, which is returned as 0.
        if(ms > nowTimeStamp) {
            ms = 0;
        }

        return ms;

    }

    /**
     * Each field holds the elapsedRealtime at which that state reached that confidence level, or
     * -1 when not recorded. Lower levels keep their time when confidence rises, so each level
     * counts from when the state first held at least that level.
     */
    private long insidePossibleTime = -1L;

    private long outsidePossibleTime = -1L;

    private long insideLikelyTime = -1L;

    private long outsideLikelyTime = -1L;

    private long insideHighlyLikelyTime = -1L;

    private long outsideHighlyLikelyTime = -1L;

    private long insideCertainTime = -1L;

    private long outsideCertainTime = -1L;


    /**
     * A new state restarts all timing. The same state only adjusts the levels touched by the
     * confidence change, and the same state at the same confidence changes nothing.
     */
    private void onStateChanged(State prevState, Confidence prevConfidence, State newState, Confidence newConfidence) {

        //reset confidence level only
        if (newState == prevState) {
            onConfidenceChanged(newState, prevConfidence, newConfidence);
            //reset confidence level and the timestamp
        } else {
            recordTransition(newState, newConfidence);
        }
    }

    /**
     * All timestamps are cleared first. Then the new level and every level below it get the
     * current time, because holding a level implies holding all lower ones. Example: entering
     * INSIDE at HIGHLY_LIKELY stamps HIGHLY_LIKELY, LIKELY and POSSIBLE, while CERTAIN stays -1.
     * UNKNOWN stamps nothing.
     */
    private void recordTransition(State state, Confidence newConfidence) {

        clearTimestamps();
        long nowTimeStamp = SystemClock.elapsedRealtime();

        //This code is based on the "CASE FALL THROUGH" PRINCIPE to simplify the logic
        if(state == State.INSIDE) {
            // The missing breaks are deliberate: each case falls through to stamp every lower
            // level.
            switch(newConfidence){
                case CERTAIN:
                    insideCertainTime = nowTimeStamp;
                case HIGHLY_LIKELY:
                    insideHighlyLikelyTime = nowTimeStamp;
                case LIKELY:
                    insideLikelyTime = nowTimeStamp;
                case POSSIBLE:
                    insidePossibleTime = nowTimeStamp;
                default:
                    break;
            }
        }
        else if(state == State.OUTSIDE) {

            switch(newConfidence){
                case CERTAIN:
                    outsideCertainTime = nowTimeStamp;
                case HIGHLY_LIKELY:
                    outsideHighlyLikelyTime = nowTimeStamp;
                case LIKELY:
                    outsideLikelyTime = nowTimeStamp;
                case POSSIBLE:
                    outsidePossibleTime = nowTimeStamp;
                default:
                    break;
            }
        }
    }


    private void onConfidenceChanged(State state, Confidence prevConfidence, Confidence newConfidence) {
        //reset the conf level
        if (newConfidence.ordinal() < prevConfidence.ordinal()) {
            // Lowering keeps the timestamps at and below the new level, so elapsed time for those
            // levels keeps running.
            clearTimestampsBelow(state, newConfidence);
            //the confidence was increased
        } else if (newConfidence.ordinal() >  prevConfidence.ordinal()) {
            // Raising stamps only the newly reached levels.
            raiseConfidence(state, prevConfidence, newConfidence);
        }
    }

    /**
     * Clears both the INSIDE and OUTSIDE timestamps.
     */
    private void clearTimestamps() {
        insidePossibleTime = -1L;
        outsidePossibleTime = -1L;
        insideLikelyTime = -1L;
        outsideLikelyTime = -1L;
        insideHighlyLikelyTime = -1L;
        outsideHighlyLikelyTime = -1L;
        insideCertainTime = -1L;
        outsideCertainTime = -1L;
    }

    /**
     * Only levels above newConfidence are cleared. Example: dropping INSIDE from CERTAIN to LIKELY
     * clears HIGHLY_LIKELY and CERTAIN. UNKNOWN state clears nothing.
     */
    private void clearTimestampsBelow(State state, Confidence newConfidence) {

        if(newConfidence == Confidence.CERTAIN) {
            // CERTAIN is the highest level, there are no timestamps above it to clear
        } else {

            //This code is based on the "CASE FALL THROUGH" PRINCIPE to simplify the logic
            //clears the timestamps of the levels above the new confidence
            if (state == State.INSIDE) {

                switch(newConfidence){
                    case POSSIBLE:
                        insideLikelyTime = -1;
                    case LIKELY:
                        insideHighlyLikelyTime = -1;
                    case HIGHLY_LIKELY:
                        insideCertainTime = -1;
                    default:
                        break;
                }
            }
            else if(state == State.OUTSIDE){

                switch(newConfidence){
                    case POSSIBLE:
                        outsideLikelyTime = -1;
                    case LIKELY:
                        outsideHighlyLikelyTime = -1;
                    case HIGHLY_LIKELY:
                        outsideCertainTime = -1;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * @param state            with the current state for which the raising occurred
     * @param prevConfidence   represents the previous confidence level
     * @param newConfidence    represents the new confidence level to which this transition was raised to.
     */
    private void raiseConfidence(State state, Confidence prevConfidence, Confidence newConfidence) {

        //Checks
        if(newConfidence == Confidence.POSSIBLE){
            // onConfidenceChanged, the only caller, passes a higher level, so these checks only
            // fire on other misuse.
            throw new IllegalArgumentException("Can't possibly _ascend_ to a POSSIBLE confidence level..There's nothing below it!");
        }
        if(prevConfidence == newConfidence){
            throw new IllegalArgumentException("newConfidence must be greater than prev confidence. They are the same! (" +prevConfidence+", "+newConfidence +")");
        }
        if(prevConfidence.ordinal() > newConfidence.ordinal()){
            throw new IllegalArgumentException("newConfidence must be greater than prev confidence. The given is smaller! (" +prevConfidence+", "+newConfidence +")");
        }

        // Only levels above prevConfidence get the current time; lower levels keep their earlier
        // timestamps. Example: LIKELY to CERTAIN stamps CERTAIN and HIGHLY_LIKELY, then stops, and
        // LIKELY keeps its time.
        long nowTimeStamp = SystemClock.elapsedRealtime();

        if(state == State.INSIDE) {

            switch(newConfidence){
                case CERTAIN:
                    insideCertainTime = nowTimeStamp;
                    // Stop once the next lower level was already held before the raise.
                    if(prevConfidence.ordinal() >= Confidence.HIGHLY_LIKELY.ordinal()){
                        break;
                    }
                case HIGHLY_LIKELY:
                    insideHighlyLikelyTime = nowTimeStamp;
                    if(prevConfidence.ordinal() >= Confidence.LIKELY.ordinal()){
                        break;
                    }
                // Reached only when prevConfidence is POSSIBLE.
                case LIKELY:
                    insideLikelyTime = nowTimeStamp;
                default:
                    break;
            }
        }
        else if(state == State.OUTSIDE) {

            switch(newConfidence){
                case CERTAIN:
                    outsideCertainTime = nowTimeStamp;
                    if(prevConfidence.ordinal() >= Confidence.HIGHLY_LIKELY.ordinal()){
                        break;
                    }
                case HIGHLY_LIKELY:
                    outsideHighlyLikelyTime = nowTimeStamp;
                    if(prevConfidence.ordinal() >= Confidence.LIKELY.ordinal()){
                        break;
                    }
                case LIKELY:
                    outsideLikelyTime = nowTimeStamp;
                default:
                    break;
            }
        }
    }




    @Override
    public String toString() {

        // Flags and timestamps are left out.
        String s = "GeofenceState: " + state;

        s += "; confidence: " + confidence;

        return s;
    }



}

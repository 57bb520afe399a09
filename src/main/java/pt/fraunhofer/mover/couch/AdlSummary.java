/*
 * Aggregates one record period's activity data: nine per-activity AdlMetrics plus running totals
 * for real energy, moderate and vigorous activity time and calories. Each add method forwards an
 * ActivityMetrics to the matching AdlMetrics, and the counters only grow by addition. clearStates
 * and resetStates work as a pair. The first nulls every activity with zero recorded time so it is
 * left out of serialized output. The second puts fresh empty AdlMetrics back so the add methods
 * can run again.
 */
package pt.fraunhofer.mover.couch;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.data.model.AdlSnapshot;
import pt.fraunhofer.mover.data.model.AdlStates;

/**
 * The listed names are skipped both when reading and when writing, so inherited totals with those
 * names never reach the stored document or come from it.
 */
@JsonIgnoreProperties(value = {"totalEnergy", "totalDuration", "activeDuration"}, ignoreUnknown = true)
public class AdlSummary extends AdlStates {

    @JsonProperty("totalRealEnergy")
    public double totalRealEnergy = 0d;

    @JsonProperty("moderateAcitivtyTime")
    public int moderateActivityTime = 0;

    @JsonProperty("vigorousAcitivtyTime")
    public int vigorousActivityTime = 0;

    @JsonProperty("calories")
    public double calories = 0;

    // Every activity starts as an empty AdlMetrics, so the add methods, which call setFromAdl on
    // the field, work without a null check.
    @JsonProperty("walking")
    private AdlMetrics walking = new AdlMetrics();

    @JsonProperty("running")
    private AdlMetrics running = new AdlMetrics();

    @JsonProperty("cycling")
    private AdlMetrics cycling = new AdlMetrics();

    @JsonProperty("sitting")
    private AdlMetrics sitting = new AdlMetrics();

    @JsonProperty("standing")
    private AdlMetrics standing = new AdlMetrics();

    @JsonProperty("laying")
    private AdlMetrics laying = new AdlMetrics();

    @JsonProperty("notUsingPhone")
    private AdlMetrics notUsingPhone = new AdlMetrics();

    @JsonProperty("lookingAtPhone")
    private AdlMetrics lookingAtPhone = new AdlMetrics();

    @JsonProperty("tilting")
    private AdlMetrics tilting = new AdlMetrics();

    @JsonCreator
    public AdlSummary() {
    }

    @Override
    public AdlSnapshot getWalking() {
        return walking;
    }

    @Override
    public void addWalking(ActivityMetrics adl) {
        // Delegates to the inherited setFromAdl on the walking metrics; each add method below
        // follows the same pattern for its own activity.
        this.walking.setFromAdl(adl);
    }

    @Override
    public AdlSnapshot getRunning() {
        return running;
    }

    @Override
    public void addRunning(ActivityMetrics adl) {
        this.running.setFromAdl(adl);
    }

    @Override
    public AdlSnapshot getCycling() {
        return cycling;
    }

    @Override
    public void addCycling(ActivityMetrics adl) {
        this.cycling.setFromAdl(adl);
    }

    @Override
    public AdlSnapshot getSitting() {

        return sitting;
    }

    @Override
    public void addSitting(ActivityMetrics adl) {
        this.sitting.setFromAdl(adl);
    }

    @Override
    public AdlSnapshot getLaying() {
        return laying;
    }

    @Override
    public void addLaying(ActivityMetrics adl) {
        this.laying.setFromAdl(adl);
    }

    @Override
    public AdlSnapshot getStanding() {
        return standing;
    }

    @Override
    public void addStanding(ActivityMetrics adl) {
        this.standing.setFromAdl(adl);
    }

    @Override
    public AdlSnapshot getNotUsing() {
        return notUsingPhone;
    }

    @Override
    public void addNotUsing(ActivityMetrics adl) {
        this.notUsingPhone.setFromAdl(adl);
    }

    @Override
    public AdlSnapshot getLookingAtPhone() {
        return lookingAtPhone;
    }

    @Override
    public void addLookingAtPhone(ActivityMetrics adl) {
        this.lookingAtPhone.setFromAdl(adl);
    }

    // Drops every state that has no recorded time.
    @Override
    public void clearStates() {

        // Every field must be non-null here, so calling clearStates twice without resetStates in
        // between throws NullPointerException on the first field already nulled. A state with time
        // but zero steps is kept.
        if (walking.getTime() == 0l) walking = null;
        if (running.getTime() == 0l) running = null;
        if (cycling.getTime() == 0l) cycling = null;
        if (sitting.getTime() == 0l) sitting = null;
        if (standing.getTime() == 0l) standing = null;
        if (laying.getTime() == 0l) laying = null;
        if (notUsingPhone.getTime() == 0l) notUsingPhone = null;
        if (tilting.getTime() == 0l) tilting = null;
        if (lookingAtPhone.getTime() == 0l) lookingAtPhone = null;

    }

    // Recreates every state dropped by clearStates().
    @Override
    public void resetStates() {

        // New instances have time 0, so a later clearStates drops them again unless data is added
        // first.
        if (walking == null) walking = new AdlMetrics();
        if (running == null) running = new AdlMetrics();
        if (cycling == null) cycling = new AdlMetrics();
        if (sitting == null) sitting = new AdlMetrics();
        if (standing == null) standing = new AdlMetrics();
        if (laying == null)  laying = new AdlMetrics();
        if (notUsingPhone == null) notUsingPhone = new AdlMetrics();
        if (tilting == null) tilting = new AdlMetrics();
        if (lookingAtPhone == null) lookingAtPhone = new AdlMetrics();

    }

    @Override
    public void addTilting(ActivityMetrics adl) {
        // Like every add method, this throws NullPointerException if called between clearStates
        // and resetStates, because the field is null then.
        this.tilting.setFromAdl(adl);
    }

    @Override
    public AdlSnapshot getTilting() {
        return this.tilting;
    }

    // Returns totalRealEnergy, not the calories field, so it is kept out of the "calories" key.
    @JsonIgnore
    @Override
    public double getCalories() {
        return totalRealEnergy;
    }

    @Override
    protected void setTotalRealEnergy(double energy) {
        // Unlike the add methods, this replaces the stored total.
        this.totalRealEnergy = energy;
    }

    @Override
    public int getStepCount() {
        return moderateActivityTime;
    }

    @Override
    public void addModerateActivityTime(int moderateActivityTime) {
        // Adds to the stored total and never replaces it.
        this.moderateActivityTime += moderateActivityTime;
    }

    @Override
    public int getFloorCount() {
        return vigorousActivityTime;
    }

    @Override
    public void addVigorousActivityTime(int vigorousActivityTime) {
        this.vigorousActivityTime += vigorousActivityTime;
    }

    @Override
    public void addCalories(double calories) {
        // Adds to the running total; a negative input lowers it.
        this.calories += calories;
    }

    @Override
    public double getDistance() {
        return calories;
    }

}

/*
 * Adapts a stored ActivityMonitoringSettings document to the IActivityMonitoringSettings interface
 * by forwarding each call to the wrapped document in the inherited mCurrentDocument. Reads and
 * writes go straight to that document instance, so anything else holding it sees changes made
 * here. Two methods add behaviour of their own: fall risk is reported as enabled regardless of the
 * document, and a goal value of 0 is read back as 150. Some interface names differ from the
 * document's (isOnBoardingDone reads getIsOnBoardingDone, getGoalType reads getTypeOfGoal), which
 * matters when tracing a value to its stored field.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.ActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IActivityMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.StateQuery;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.SettingsMarker;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.RangeChecker;

public class ActivityMonitoringSettingsWrapper extends DocumentInstanceWrapper<ActivityMonitoringSettings> implements IActivityMonitoringSettings {

    public ActivityMonitoringSettingsWrapper(ActivityMonitoringSettings document) {
        super(document);
    }

    @Override
    public void setActivityMonitoring(boolean isActivityMonitoringEnable){
        mCurrentDocument.setActivityMonitoring(isActivityMonitoringEnable);
    }

    @Override
    public void setFallDetection(boolean isFallDetectionSelected){
        mCurrentDocument.setFallDetection(isFallDetectionSelected);
    }

    @Override
    public void setPhoneUsage(int phoneUsage){
        mCurrentDocument.setPhoneUsage(phoneUsage);
    }

    @Override
    public void setFallSensitivity(int fallSensitivity){
        mCurrentDocument.setFallSensitivity(fallSensitivity);
    }

    @Override
    public void setInactivity(boolean isInactivitySelected) {
        mCurrentDocument.setInactivity(isInactivitySelected);
    }

    @Override
    public boolean isActivityMonitoringEnable(){
        return mCurrentDocument.isActivityMonitoringEnable();
    }

    @Override
    public boolean isFallDetectionEnable(){
        return mCurrentDocument.isFallDetectionEnable();
    }

    /**
     * Returns a constant and never consults the document, so no stored value or setter lies behind
     * it.
     */
    @Override
    public boolean isFallRiskEnable() {
        return true;
    }

    @Override
    public SettingsMarker getUsageSpot(){
        return mCurrentDocument.getUsageSpot();
    }

    @Override
    public boolean isInactivityDetectionEnable() {
        return mCurrentDocument.isInactivityDetectionEnable();
    }

    /**
     * getDayTime and getNapTime hand back the document's RangeChecker objects without copying them
     * here; calling isWithinBounds on such an object stores the window when it passes.
     */
    @Override
    public RangeChecker getDayTime() {
        return mCurrentDocument.getDayTime();
    }

    @Override
    public boolean isNapEnabled() {
        return mCurrentDocument.isNapEnabled();
    }

    @Override
    public RangeChecker getNapTime() {
        return mCurrentDocument.getNapTime();
    }

    @Override
    public int getAlertFrequency() {
        return mCurrentDocument.getAlertFrequency();
    }

    @Override
    public void setNapEnabled(boolean napEnabled) {
        mCurrentDocument.setNapEnabled(napEnabled);
    }

    @Override
    public void setAlertFrequency(int alertFrequency) {
        mCurrentDocument.setAlertFrequency(alertFrequency);
    }

    @Override
    public StateQuery getFallDetectionSensitivity(){
        return mCurrentDocument.getFallDetectionSensitivity();
    }

    @Override
    public boolean isOnBoardingDone(){
        return mCurrentDocument.getIsOnBoardingDone();
    }

    @Override
    public void setOnBoardingDone(boolean isOnBoardingDone) {
        mCurrentDocument.setOnBoardingDone(isOnBoardingDone);
    }

    @Override
    public int getGoalType(){
        return mCurrentDocument.getTypeOfGoal();
    }

    @Override
    public void setTypeOfGoal(int typeOfGoal){
        mCurrentDocument.setTypeOfGoal(typeOfGoal);
    }

    @Override
    public int getGoalValue(){
        // 0 is treated as unset: the document is read and, if it holds 0, 150 is returned instead,
        // so setGoalValue(0) reads back as 150 and a stored goal of 0 can never be reported.
        if(mCurrentDocument.getGoalValue() == 0){
            return 150;
        } else {
            return mCurrentDocument.getGoalValue();
        }
    }

    @Override
    public void setGoalValue(int goalValue){
        mCurrentDocument.setGoalValue(goalValue);
    }

    @Override
    public boolean isFallRiskOnBoardingDone(){
        return mCurrentDocument.isFallRiskOnBoardingDone();
    }

    @Override
    public void setFallRiskOnBoardingDone(boolean isFallRiskOnBoardingDone){
        mCurrentDocument.setFallRiskOnBoardingDone(isFallRiskOnBoardingDone);
    }

    /**
     * The reset is delegated to the document, which decides what is cleared.
     */
    @Override
    public void resetInMemory() {
        mCurrentDocument.resetInMemory();
    }
}

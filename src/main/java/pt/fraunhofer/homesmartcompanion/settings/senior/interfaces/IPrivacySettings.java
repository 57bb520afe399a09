/*
 * Declares the privacy settings model as boolean getter and setter pairs: what is shared
 * (location, activity, and fall risk alerts, whose setter is setShareFallRisk), which alerts are
 * raised (fall, location, inactivity, phone prob), and whether remote menu configuration is
 * allowed.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface IPrivacySettings extends IDatabaseModel {

    void setShareLocation(boolean shareLocation);

    boolean isShareLocation();

    boolean isShareActivity();

    void setShareActivity(boolean shareActivity);

    boolean isShareFallRiskAlerts();

    void setShareFallRisk(boolean shareAlerts);

    boolean isAlertFall();

    void setAlertFall(boolean alertFAll);

    boolean isAlertLocation();

    void setAlertLocation(boolean alertLocation);

    boolean isAlertInactivity();

    void setAlertInactivity(boolean alertInactivity);

    boolean isAlertPhoneProb();

    void setAlertPhoneProb(boolean alertPhoneProb);

    void setAllowRemoteMenuConfiguration(boolean allowRemoteMenuConfiguration);

    boolean isAllowRemoteMenuConfiguration();

}

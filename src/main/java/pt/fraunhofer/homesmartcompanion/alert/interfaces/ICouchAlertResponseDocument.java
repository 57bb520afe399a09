/*
 * Stored record of a caregiver's response to an alert, linked by the alert's id, that keeps the
 * action taken and the rejection value as strings.
 */
package pt.fraunhofer.homesmartcompanion.alert.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ICouchAlertResponseDocument extends IDatabaseModel
{
    void setAlertId( String alertId );

    String getAlertId();

    void setCaregiverActionTaken( String actionTaken );

    String getCaregiverActionTaken();

    void setCaregiverRejected( String rejected );

    String getCaregiverRejected();
}

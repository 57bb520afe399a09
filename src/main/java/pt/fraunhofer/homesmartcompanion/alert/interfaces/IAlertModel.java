/*
 * Stored alert record, a database model, exposing its location fix and subtype, plus setters for
 * call-center contact and the SMS result.
 */
package pt.fraunhofer.homesmartcompanion.alert.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface IAlertModel extends IDatabaseModel
{
    void setIsCallcenterContact(Boolean b);

    void setSmsSent(String result);

    double getLat();

    double getLon();

    float getAccuracy();

    String getAddress();

    String getSubType();

    long getLocationTime();
}

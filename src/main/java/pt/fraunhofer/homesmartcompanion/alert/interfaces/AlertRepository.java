/*
 * Declares lookups of stored IAlertModel entries: lists since a given time, one match by type and
 * subtype, or one by time or numeric id.
 */
package pt.fraunhofer.homesmartcompanion.alert.interfaces;

import java.util.List;

public interface AlertRepository
{
    List<IAlertModel> listAlerts( long since );

    List<IAlertModel> listAlertsSince( long since );

    IAlertModel findAlertByIds( String alertType, String alertSubType );

    IAlertModel getPendingAlert( long time );

    IAlertModel getAlertById( long alertId );

    IAlertModel getLatestAlert( long time  );
}

package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.golivewear.alerts.couch.CouchGoLiveWearLinkRecoveredAlert;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.AlertRepository;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.database.query.QueryRange;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;

/**
 * This class is designed to query for objects regarding alerts for couch lite and needs to be replaced or refactored for any other database
 */
public class CouchAlertRepository implements AlertRepository {

    /**
     * All repository queries go through this one connection, both for view runs and for
     * single-document reads.
     */
    private final DatabaseOperations database;


    /**
     *  This class is a repository to get alerts from the database
     * @param database database connection
     */
    public CouchAlertRepository(DatabaseOperations database) {
        this.database = database;
    }

    /**
     * Get the list of enter safezone alerts launched during the day before the given time.
     *
     * @return Enter safezone alerts of that interval, or an empty list
     */
    @Override
    public List<IAlertModel> listAlerts(long currentDate)
    {
        return querySafeZoneAlerts( "ENTER_SAFEZONE" ,currentDate);
    }

    /**
     * Get the list of exit safezone alerts launched during the day before the given time.
     *
     * @return Exit safezone alerts of that interval, or an empty list
     */
    @Override
    public List<IAlertModel> listAlertsSince(long leaveSafeZoneTimeStamp)
    {
        return querySafeZoneAlerts( "EXIT_SAFEZONE", leaveSafeZoneTimeStamp);
    }

    /**
     * Retrieve safe zone alerts using the date criteria
     * @param who safezone are ENTER or EXIT check
     * @param criteriaTimeStamp the end of the one day interval
     * @return a list of alerts with all the right subclass type
     */
    private List<IAlertModel> querySafeZoneAlerts(String who, long criteriaTimeStamp) {
        //one day in time
        long oneDayAgo = criteriaTimeStamp - TimeUnit.DAYS.toMillis(1);

        //return all the checks with the right interval
        List< String> ids = queryAlertIds(oneDayAgo,criteriaTimeStamp,who);
        // With no ids in the window there is no id to take the key prefix from, so the result is
        // empty.
        if( ids.size() == 0 ){
            return Collections.emptyList();
        }

        //get the basic alert part, without the 13 digit timestamp at the end
        String phoneId = ids.get(0).substring(0,ids.get(0).length()- 13 );
        //match the date
        String startKey = phoneId + oneDayAgo;
        // Keys compare as strings, so this range matches timestamp order only while both ends have
        // the same number of digits as the stored ones (13 for current millisecond times).
        String endKey =  phoneId + criteriaTimeStamp;

        // Two passes are made: the id query only supplies the key prefix, and the second query
        // fetches the documents in that same one-day range.
        DatabaseOperations db = database;
        //query the alerts locally for all of them and return them
        QueryRange queryRangeBuilder = new QueryRange.QueryRangeBuilder()
                .startKey( startKey ).
                        endKey(endKey).build();

        // This is a raw list; callers get the results as IAlertModel without any per-element
        // check.
        List listOfAlerts = db.getViewRunner().queryDocuments(queryRangeBuilder, SafeZoneAlertCouch.class);

        // A null query result becomes an empty list, so callers never get null.
        return ( listOfAlerts!=null )? listOfAlerts: Collections.emptyList();
    }

    /**
     * Must be a Couch document to work
     * @param type alert type
     * @param couchIds id of the alert document
     * @return the alert document
     */
    @Override
    public IAlertModel findAlertByIds(String type, String couchIds) {
        // An unknown type makes getAlertClass throw IllegalArgumentException; no null is returned.
        Class< ? extends ScCouchAlertDocument> docuemntClassType = getAlertClass(type);
        return database.getDocumentReader().retrieveSync( couchIds,docuemntClassType);
    }

    @Override
    public IAlertModel getAlertById(long id) {

        //retrieve the past check and the past alert
        long oneDayAgo = id - TimeUnit.DAYS.toMillis(1);
        //get the alert for the start key in one day window and end key
        String startKey = buildAlertKey("CHECK_IN", oneDayAgo);
        // The id is read as a millisecond timestamp. The window runs from 86,400,000 ms before it
        // up to the id itself, matched by key.
        String endKey = buildAlertKey("CHECK_IN", id);

        QueryRange queryRangeBuilder = new QueryRange.QueryRangeBuilder()
                .startKey( startKey ).
                        endKey(endKey).build();

        List listOfAlerts = database.getViewRunner().queryDocuments(queryRangeBuilder, CouchCheckInOutAlert.class);
        if( listOfAlerts == null || listOfAlerts.size() == 0 ){
            return null;
        }

        // Taking the last entry as the latest depends on results coming back in key order. All
        // keys share one prefix, so key order follows the timestamp.
        return (IAlertModel) listOfAlerts.get( listOfAlerts.size()-1 ); //return the latest one
    }

    @Override
    public IAlertModel getLatestAlert(long criteriaTimeStamp) {
        //retrieve the past check and the past alert
        long oneDayAgo = criteriaTimeStamp - TimeUnit.DAYS.toMillis(1);
        //get the alert for the start key in one day window and end key
        String startKey = buildAlertKey("CHECK_OUT", oneDayAgo);
        // Same one-day window as getAlertById, but over check-out keys and ending at the given
        // time.
        String endKey = buildAlertKey("CHECK_OUT", criteriaTimeStamp);

        QueryRange queryRangeBuilder = new QueryRange.QueryRangeBuilder()
                .startKey( startKey ).
                        endKey(endKey).build();

        List listOfAlerts = database.getViewRunner().queryDocuments(queryRangeBuilder, CouchCheckInOutAlert.class);
        if( listOfAlerts == null || listOfAlerts.size() == 0 ){
            return null;
        }

        return (IAlertModel) listOfAlerts.get( listOfAlerts.size()-1 ); //return the latest one

    }



    /**
     * Key layout is type_alertType_androidId_timestamp. Lookups depend on this exact layout and on
     * the device's Android id, so ranges only cover this device.
     */
    private String buildAlertKey(String alertType, long oneDayAgo) {
        return DatabaseModelType.ALERT.getType()+ "_" + alertType + "_" + DeviceInfo.getAndroidId()+ "_" +  oneDayAgo;
    }

    /**
     * Return one pending alert of type fall risk if any or null
     * @return the latest fall risk alert of the last 30 days, or null
     */
    @Override
    public IAlertModel getPendingAlert(long lastRunMillis) {

        //how long ago the fall alert can be still pending (30 days)
        long oneDayAgo = lastRunMillis - TimeUnit.DAYS.toMillis(30);

        //get the alert for the start key in a 30 day window and end key
        String startKey = buildAlertKey("FALL_RISK", oneDayAgo);
        // The window is 30 days: start = lastRunMillis - 2,592,000,000 ms.
        String endKey = buildAlertKey("FALL_RISK", lastRunMillis);

        QueryRange queryRangeBuilder = new QueryRange.QueryRangeBuilder()
                .startKey( startKey ).
                        endKey(endKey).build();

        List listOfAlerts = database.getViewRunner().queryDocuments(queryRangeBuilder, CouchFallRiskAlert.class);


        // A null or empty result gives null; otherwise the last entry, the latest in key order.
        return (listOfAlerts != null && !listOfAlerts.isEmpty() ) ? (IAlertModel) listOfAlerts.get( listOfAlerts.size()-1 ) : null ;
    }

    /**
     * Maps a stored alert type string to the class used to read the document. Any other string
     * throws.
     */
    private Class< ? extends ScCouchAlertDocument> getAlertClass(String type) {
        switch(type){
            case "ENTER_SAFEZONE":
            case "EXIT_SAFEZONE":
                return SafeZoneAlertCouch.class;
            case "FALL_DETECTED":
                return CouchFallAlert.class;
            case "INACTIVITY":
                return CouchInactivityAlert.class;
            case "HELP_REQUEST":
                return CouchHelpAlert.class;
            case "MY_STATUS":
                return CouchMyStatusAlert.class;
            case "LOCATION_REQUEST":
                return CouchLocationRequestAlert.class;
            case "NO_USER_RESPONSE":
                return CouchNoUserResponseAlert.class;
            case "CHECK_IN":
            case "CHECK_OUT":
                return CouchCheckInOutAlert.class;
            case "GOLIVEWEAR_LINK_LOSS":
                return CouchGoLiveWearLinkLossAlert.class;
            case "FALL_RISK":
                return CouchFallRiskAlert.class;
            case "GOLIVEWEAR_LINK_RECOVERED":
                return CouchGoLiveWearLinkRecoveredAlert.class;
            default:
                throw new IllegalArgumentException("Unknown alert");

        }
    }

    private List<String> queryAlertIds(long min, long max, String who) {
        String startKey = buildAlertKey(who, min);
        String endKey   = buildAlertKey(who, max);
        QueryRange queryRangeBuilder = new QueryRange.QueryRangeBuilder()
                .startKey( startKey ).
                endKey(endKey).build();

        // This query returns ids only, no documents. A null result becomes an empty list.
        List<String> listOfAlertIds = database.getViewRunner().queryIds(queryRangeBuilder);
        return (listOfAlertIds!=null)? listOfAlertIds : Collections.<String>emptyList();
    }
}

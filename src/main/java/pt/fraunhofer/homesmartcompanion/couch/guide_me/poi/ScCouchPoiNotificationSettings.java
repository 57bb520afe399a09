/*
 * Holds which point-of-interest notifications are enabled as four boolean flags that Jackson reads
 * and writes under the label constants. The public constructor and setNotificationsState reduce
 * the choice to on or off by setting either all or none. getNotificationState reports only the all
 * flag. equals compares all four flags, and toString picks a display string by checking the flags
 * in a fixed order.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me.poi;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import o.eT;
import o.pI;

import pt.fraunhofer.guide_me.location.couch.IPoiNotificationSettings;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ScCouchPoiNotificationSettings
        implements IPoiNotificationSettings
{
    private static final String TAG = ScCouchPoiNotificationSettings.class.getSimpleName();

    private static final String NONE_LABEL = "None";
    private static final String CHECK_INS_ONLY_LABEL = "Check-Ins only";
    private static final String CHECK_OUTS_ONLY_LABEL = "Check-Outs only";
    private static final String ALL_NOTIFICATIONS_LABEL = "All";

    /**
     * With the field defaults, a new instance means all notifications are enabled.
     */
    @JsonProperty(NONE_LABEL)
    private boolean none = false;
    @JsonProperty(CHECK_INS_ONLY_LABEL)
    private boolean checkInsOnly = false;
    @JsonProperty(CHECK_OUTS_ONLY_LABEL)
    private boolean checkOutsOnly = false;
    @JsonProperty(ALL_NOTIFICATIONS_LABEL)
    private boolean all = true;


    /**
     * Jackson uses this constructor when reading. Unknown properties are ignored, and a document
     * without these keys keeps the defaults, with all set to true.
     */
    @JsonCreator
    private ScCouchPoiNotificationSettings(){

    }

    public ScCouchPoiNotificationSettings(boolean initialNotificationState){
        setNotificationsState(initialNotificationState);
    }

    public void setNotificationsState(boolean notificationsEnabled) {
        // Clear other settings.
        none=false;
        // Resetting none and all first ensures exactly one of the two ends up true. For example,
        // false gives none=true and all=false.
        all=false;
        if (notificationsEnabled){
            all=true;
        } else{
            Log.d(TAG,"AbstractSafezoneCouch: SET NONE TO TRUE!!");
            none=true;
        }
    }

    /**
     * Excluded from serialization so this getter adds no extra JSON property. It returns true only
     * when the all flag is set.
     */
    @JsonIgnore
    public boolean getNotificationState() {
        return all;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof ScCouchPoiNotificationSettings))
            return false;
        ScCouchPoiNotificationSettings otherPoiNotificationSettings = (ScCouchPoiNotificationSettings)o;
        return this.none == otherPoiNotificationSettings.none
                    && this.checkInsOnly == otherPoiNotificationSettings.checkInsOnly
                    && this.checkOutsOnly == otherPoiNotificationSettings.checkOutsOnly
                    && this.all == otherPoiNotificationSettings.all;
    }

    @Override
    public String toString() {
        // The first set flag in the order none, check-ins, check-outs, all decides the text. So an
        // instance with both none and all set displays as none.
        if (none)
            return eT.ˋ().getString(2132738288);
        else if (checkInsOnly)
            return eT.ˋ().getString(2132934760);
        else if (checkOutsOnly)
            return eT.ˋ().getString(2132934761);
        else if (all)
            return eT.ˋ().getString(2132934759);
        else {
            // Reached only when all four flags are false.
            pI.ˎ(TAG, "Unexpected notification setting! returning empty");
            return "-";
        }
    }
}

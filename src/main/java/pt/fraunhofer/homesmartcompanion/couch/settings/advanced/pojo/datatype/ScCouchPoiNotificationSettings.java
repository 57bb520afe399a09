/*
 * Holds the point-of-interest notification choice as four JSON booleans: none, check-ins only,
 * check-outs only and all. Code here only switches between all and none, and it only ever sets the
 * two check flags to false, so any other value of them comes from a document Jackson reads.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.datatype;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import o.eT;
import o.pI;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScCouchPoiNotificationSettings
{

    private static final String TAG = ScCouchPoiNotificationSettings.class.getSimpleName();

    private static final String NONE_LABEL = "None";
    private static final String CHECK_INS_ONLY_LABEL = "Check-Ins only";
    private static final String CHECK_OUTS_ONLY_LABEL = "Check-Outs only";
    private static final String ALL_NOTIFICATIONS_LABEL = "All";

    @JsonProperty(NONE_LABEL)
    private boolean none;
    @JsonProperty(CHECK_INS_ONLY_LABEL)
    private boolean checkInsOnly;
    @JsonProperty(CHECK_OUTS_ONLY_LABEL)
    private boolean checkOutsOnly;
    @JsonProperty(ALL_NOTIFICATIONS_LABEL)
    private boolean all;

    /**
     * Private, so outside code cannot call it; Jackson uses it when reading a document, and keys
     * the document lacks keep the default of all.
     */
    @JsonCreator
    private ScCouchPoiNotificationSettings()
    {
        none = false;
        checkInsOnly = false;
        checkOutsOnly = false;
        all = true;
    }

    /**
     * Does not run the no-argument constructor, so the two check flags keep Java's default of
     * false and only none or all is set.
     */
    public ScCouchPoiNotificationSettings(boolean state)
    {
        setNotificationsState(state);
    }

    /**
     * Clears none and all so that exactly one of them ends up true, e.g. false gives none true and
     * all false; the check flags are left untouched.
     */
    public void setNotificationsState(boolean state)
    {
        none = false;
        all = false;
        if(state)
        {
            all = true;
        }
        else
        {
            Log.d(TAG, "AbstractSafezoneCouch: SET NONE TO TRUE!!");
            none = true;
        }
    }

    @JsonIgnore
    public boolean getNotificationState()
    {
        return all;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (!(other instanceof ScCouchPoiNotificationSettings))
        {
            return false;
        }

        ScCouchPoiNotificationSettings otherNotificationSettings = (ScCouchPoiNotificationSettings) other;

        return none == otherNotificationSettings.none
                && checkInsOnly == otherNotificationSettings.checkInsOnly
                && checkOutsOnly == otherNotificationSettings.checkOutsOnly
                && all == otherNotificationSettings.all;
    }

    @Override
    public String toString()
    {
        // Checks none first, so an object with both none and all true prints the none text; when
        // no flag is set it returns a dash.
        if (none)
        {
            return eT.ˋ().getString(2132738288);
        } else if (checkInsOnly)
        {
            return eT.ˋ().getString(2132934760);
        } else if (checkOutsOnly)
        {
            return eT.ˋ().getString(2132934761);
        } else if (all)
        {
            return eT.ˋ().getString(2132934759);
        } else
        {
            pI.ˎ(TAG, "Unexpected notification setting! returning empty");
            return "-";
        }
    }
}

/*
 * Stores a POI notification preference as four boolean flags named None, Check-Ins only,
 * Check-Outs only and All. The public constructor and setNotificationOption change only None and
 * All. The two check flags change only when read from stored JSON. toString reports the first true
 * flag, in the order None, check-ins, check-outs, All, as a localized string.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me.poi;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.guide_me.location.couch.IPoiNotificationSettings;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Unknown JSON properties are ignored on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiNotificationSettings implements IPoiNotificationSettings,
        pt.fraunhofer.guide_me.location.couch.PoiNotificationSettings {

    private static final String TAG = "a";

    @JsonProperty("None")
    private boolean optionNone = false;
    @JsonProperty("Check-Ins only")
    private boolean optionCheckIns = false;
    @JsonProperty("Check-Outs only")
    private boolean optionCheckOuts = false;
    /**
     * All defaults to true, so a document missing these properties reads as All.
     */
    @JsonProperty("All")
    private boolean optionAll = true;

    /**
     * Jackson builds instances through this constructor, so the field initializers supply the
     * defaults before stored values are applied.
     */
    @JsonCreator
    private PoiNotificationSettings() {
    }

    public PoiNotificationSettings(boolean value) {
        setNotificationOption(value);
    }

    /**
     * Only None and All are reset here. Check-in and check-out keep their current values, so a
     * deserialized check-in flag survives this call.
     */
    public void setNotificationOption(boolean active) {
        optionNone = false;
        optionAll = false;

        if (active) {
            optionAll = true;
        } else {
            Log.d(TAG, "AbstractSafezoneCouch: SET NONE TO TRUE!!");
            optionNone = true;
        }
    }

    @JsonIgnore
    public boolean isAll() {
        return optionAll;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof PoiNotificationSettings)) {
            return false;
        }

        PoiNotificationSettings settings = (PoiNotificationSettings) obj;

        // Two settings are equal only when all four flags match.
        return optionNone == settings.optionNone && optionCheckIns == settings.optionCheckIns && optionCheckOuts == settings.optionCheckOuts && optionAll == settings.optionAll;

    }

    @Override
    public String toString() {
        // The order of checks matters. With check-ins and All both true, the check-in text is
        // returned.
        if (optionNone) {
            return SmartCompanionApplication.getAppContext().getString(R.string.option_none);
        } else if (optionCheckIns) {
            return SmartCompanionApplication.getAppContext().getString(R.string.poi_notification_option_check_in);
        } else if (optionCheckOuts) {
            return SmartCompanionApplication.getAppContext().getString(R.string.poi_notification_option_check_out);
        } else if (optionAll) {
            return SmartCompanionApplication.getAppContext().getString(R.string.poi_notification_option_all);
        }

        // Reached only when all four flags are false.
        AppLog.logErrorWithTag(TAG, "Unexpected notification setting! returning empty");
        return "-";
    }

}

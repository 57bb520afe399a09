/*
 * Builds an intent for NoGoogleCalendarDialog that carries the calendar type given at
 * construction, and never reports itself unmet.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.prerequisites;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.dialogs.NoGoogleCalendarDialog;

public class NoGoogleCalendarPrerequisite implements Prerequisite {

    /**
     * Passed through unchanged as the dialog's create-calendar-type extra.
     */
    private final int calendarType;

    public NoGoogleCalendarPrerequisite(int calendarType) {
        this.calendarType = calendarType;
    }

    @Override
    public boolean isAvailable(Context context) {
        // Constant true, so callers that test isAvailable first never reach createIntent through
        // this check.
        return true;
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, NoGoogleCalendarDialog.class);
        intent.putExtra(NoGoogleCalendarDialog.EXTRA_CREATE_CALENDAR_TYPE, calendarType);
        return intent;
    }

}

/*
 * Asks whether to use another calendar app and, on requestCode 0, launches the app of the
 * CalendarType the caller passed in. The caller must put a CalendarType in EXTRA_CALENDAR_TYPE;
 * without it the activity logs an error and closes before showing anything. listAvailableCalendars
 * is a static helper that returns the CalendarType values that are both installed and launchable,
 * for a caller to choose from.
 */
package pt.fraunhofer.homesmartcompanion.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DisableSPlannerDialog extends DialogActivity {
    //region FIELDS
    private static final String TAG = DisableSPlannerDialog.class.getSimpleName();
    public static final String EXTRA_CALENDAR_TYPE = TAG + ".calendar_type";

    /**
     * Keeps track which type of calendar the user creates
     */
    private CalendarType calendarType = null;
    //endregion

    //region INHERITANCE IMPLEMENTATION
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The enum travels as a Serializable extra, so a missing extra yields null here.
        calendarType = (CalendarType) getIntent().getSerializableExtra(EXTRA_CALENDAR_TYPE);
        if (calendarType == null) {
            AppLog.logErrorWithTag(TAG, "calendar type should not be null");
            finish();
            // Returning skips the message and buttons, so no dialog content is built for an
            // activity that is already closing.
            return;
        }
        setMessage(getString(R.string.disable_splanner_dialog_message));
        addButtonRes(1, R.string.yes, R.drawable.ic_check);
        addButtonRes(0, R.string.no, R.drawable.ic_cross);
    }

    @Override
    protected void onButtonClicked(final int requestCode) {
        // Only requestCode 0 launches the chosen calendar app; every code ends in finish().
        if (requestCode == 0) {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            //noinspection ConstantConditions
            Intent intent = packageManager.getLaunchIntentForPackage(calendarType.getPackageName());
            startActivity(intent);
        }

        finish();
    }
    //endregion

    //region CLASS METHODS
    public static List<CalendarType> listAvailableCalendars(Context context) {
        List<CalendarType> list = new ArrayList<>();

        // Checks each constant in declaration order, so the list keeps the Samsung, Google,
        // Android order; a package counts only if it is installed and the package manager returns
        // a launch intent for it.
        for (CalendarType calendarType : CalendarType.values()) {
            if (DeviceInfo.isPackageInstalled(calendarType.getPackageName(), context) &&
                    context.getPackageManager().getLaunchIntentForPackage(calendarType.getPackageName()) != null) {
                list.add(calendarType);
            }
        }

        return list;
    }
    //endregion

    //region INHERITANCE METHODS
    @Override
    protected int getDefaultType() {
        return 0;
    }
    //endregion

    //region ENUMS
    public enum CalendarType {
        //FIRST NOTE IS FOR SAMSUNG SPlanner, SECOND IS FOR GOOGLE CALENDAR
        SAMSUNG_CALENDAR("Samsung Calendar", "com.samsung.android.calendar"),
        /**
         * The first argument is the label returned by getType and the second is the package name
         * that is checked and launched.
         */
        CALENDAR("Calendar", "com.google.android.calendar"),        ANDROID_CALENDAR("Android Calendar", "com.android.calendar"),;

        //region FIELDS
        private final String mType, mPackageName;
        //endregion

        //region CONSTRUCTORS
        CalendarType(String type, String packageName) {
            mType = type;
            mPackageName = packageName;
        }
        //endregion

        //region PROPERTY METHODS
        public String getType() {
            return mType;
        }

        public String getPackageName() {
            return mPackageName;
        }
        //endregion
    }
    //endregion
}

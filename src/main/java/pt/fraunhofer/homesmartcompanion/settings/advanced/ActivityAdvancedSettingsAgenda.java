/*
 * Lets the user choose which device calendars are used for appointments. onCreate reads the saved
 * calendar ids into two maps, a saved set and a working copy. It then starts a loader that queries
 * the calendar provider and feeds the resulting cursor to a CursorAdapter. Tapping a row toggles
 * its id in the working map, and bindView reads the same map. Saving or leaving compares the two
 * maps. Changes are written through ICalendarSettings, an empty selection shows an error, and
 * unsaved changes on back ask first.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICalendarSettings;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.spinners.FlatCheckBox;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class ActivityAdvancedSettingsAgenda extends FragmentActivity implements
        LoaderManager.LoaderCallbacks {
    private static final String TAG = ActivityAdvancedSettingsAgenda.class.getSimpleName();

    /**
     * _ID is needed because CursorAdapter requires an _id column. The click id it reports is also
     * that column, which is the key used in selectedCalendars.
     */
    private static final String[] PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
    };

    @BindView(R.id.loading_spinner)
    LoadingSpinner mLoadingSpinner;
    @BindView(R.id.calendar_list_view)
    ListView mCalendarListView;

    /**
     * Only ids that are present are stored, always mapped to true; an unselected calendar is
     * absent rather than false.
     */
    private Map<Long, Boolean> originalCalendars;
    private Map<Long, Boolean> selectedCalendars;
    private CalendarAdapter adapter;
    private ICalendarSettings settings;

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The raw LoaderCallbacks signature forces these casts. The only loader started here is
        // the calendar cursor loader from onCreateLoader.
        onCalendarsLoaded((Loader<Cursor>) loader, (Cursor) o);
    }

    @OnClick(R.id.save_btn)
    void saveChanges() {
        // With no changes the screen simply closes, even when nothing is selected.
        if (hasChanges()) {
            if (selectedCalendars.size() > 0) {
                // Ids are copied in the map's iteration order, not in the order they were tapped.
                // For example, selecting 3 and then 1 may save them in either order.
                long[] ids = new long[selectedCalendars.keySet().size()];
                int index = 0;
                for (Long iter : selectedCalendars.keySet()) {
                    ids[index] = iter;
                    index++;
                }
                settings.setAppointmentCalendarIds(ids);
                settings.saveAsync();
            } else {
                // Saving with no calendar selected shows an error and keeps the screen open
                // without finishing.
                showErrorDialog();
                return;
            }
        }

        finish();
    }

    @OnClick(R.id.back)
    void backAction() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            // Unsaved changes open the dialog for result, and its answer arrives in
            // onActivityResult.
            SaveChangesDialog.startSaveChangesDialog(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the save-changes dialog; any other outcome leaves without saving
        if (requestCode == 1 && resultCode == RESULT_OK) {
            saveChanges();
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_advancedsettingsagenda);
        ButterKnife.bind(this);

        settings = SettingsManager.getInstance().getRepository().getCalendarSettings();
        // Settings are loaded before the adapter is attached, so the first bindView already sees
        // the saved selection.
        loadSettings();

        adapter = new CalendarAdapter(this, null, 0);
        mCalendarListView.setAdapter(adapter);
        mCalendarListView.setOnItemClickListener(itemClickListener);
        getLoaderManager().initLoader(0, null, this);
    }

    private void loadSettings() {
        selectedCalendars = new HashMap<>();
        originalCalendars = new HashMap<>();

        // A null or empty saved array leaves both maps empty.
        long[] savedCalendars = settings.getAppointmentCalendarIds();
        if (savedCalendars != null && savedCalendars.length > 0) {
            for (long calendar : savedCalendars) {
                selectedCalendars.put(calendar, true);
                originalCalendars.put(calendar, true);
            }
        }
    }

    private boolean hasChanges() {
        // Different sizes mean a calendar was added or removed: saved {5} and working {5, 7}
        // differ at once. Equal sizes fall through to the per-key check. That check catches a swap
        // such as {5} versus {7}, where get returns null.
        if (originalCalendars.size() != selectedCalendars.size()) {
            Log.d(TAG, "settingsChanged: CHANGES");
            return true;
        }

        for (Map.Entry<Long, Boolean> entry : originalCalendars.entrySet()) {
            if (entry.getValue() != selectedCalendars.get(entry.getKey())) {
                Log.d(TAG, "settingsChanged: CHANGES");
                return true;
            }
        }
        Log.d(TAG, "settingsChanged: no changes");
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, CalendarContract.Calendars.CONTENT_URI, PROJECTION, null, null, null);
    }

    public void onCalendarsLoaded(Loader<Cursor> loader, Cursor data) {
        mLoadingSpinner.setVisibility(View.GONE);
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick: asidjsaodjsaoijdsa");
            // newView always builds rows as FlatOptionListElement, so this check holds for every
            // row the adapter creates.
            if (view instanceof FlatOptionListElement) {
                FlatOptionListElement fle = (FlatOptionListElement) view;
                Boolean selected = selectedCalendars.get(Long.valueOf(id));

                Log.d(TAG, "onItemClick: CLICK");
                // A present id is removed and unchecked, and an absent id is added and checked,
                // which keeps the checkbox and the map in step.
                if (selected != null) {
                    fle.getCheckBox().setChecked(false);
                    selectedCalendars.remove(Long.valueOf(id));
                } else {
                    fle.getCheckBox().setChecked(true);
                    selectedCalendars.put(Long.valueOf(id), true);
                }
            }
        }
    };

    private void showErrorDialog() {

        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.preference_agenda_calendars_error_dialog));
        intent.putExtra(InformDialogActivity.EXTRA_ICON_TYPE, 1);
        startActivity(intent);
    }

    public class CalendarAdapter extends CursorAdapter {

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public CalendarAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (view instanceof FlatOptionListElement) {
                FlatOptionListElement singlePrefView = (FlatOptionListElement) view;
                // Column indices are looked up by name for each row, so the order of the
                // projection does not matter.
                singlePrefView.setLabel(getDisplayName(cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)), getApplicationContext()));
                long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));

                // The state comes from selectedCalendars and not from the checkbox, because rows
                // are reused for other calendars as the list scrolls.
                Boolean selected = selectedCalendars.get(Long.valueOf(id));
                if (selected != null) {
                    singlePrefView.getCheckBox().setChecked(selected);
                } else {
                    singlePrefView.getCheckBox().setChecked(false);
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            FlatOptionListElement singlePrefView = new FlatOptionListElement(getBaseContext(), 2);
            FlatCheckBox flatCheckBox = (FlatCheckBox) singlePrefView.findViewById(R.id.check_item);
            flatCheckBox.setCheckBoxType(0);

            return singlePrefView;
        }
    }

    /**
     * Replaces a trailing "_cal" or "_med" with a space and a localized label. For "Home_cal" the
     * split gives ["Home"], so the result is "Home " followed by the agenda label. A name of just
     * "_cal" splits to an empty array, so the result is a space and the label. Other names are
     * returned unchanged, and null stays null.
     */
    public static String getDisplayName(String name, Context context) {
        if (name == null) {
            return null;
        }

        if (name.endsWith("_cal")) {
            String[] tmp = name.split("_cal");
            String prefix = tmp.length > 0 ? tmp[0] : "";
            name = prefix + " " + context.getString(R.string.agenda_app_label);
        } else if (name.endsWith("_med")) {
            String[] tmp = name.split("_med");
            String prefix = tmp.length > 0 ? tmp[0] : "";
            name = prefix + " " + context.getString(R.string.medication_title);
        }

        return name;
    }
}

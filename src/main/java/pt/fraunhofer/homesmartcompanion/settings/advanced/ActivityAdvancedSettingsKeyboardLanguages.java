/*
 * Shows the keyboard languages as a list, highlights one row and returns its position to the
 * caller. Each onResume starts a LanguagesLoader on a thread pool, which reads the language names
 * and sets the initial selection from the intent extra, or else from the device locale;
 * onPostExecute then installs a LanguageAdapter. selectedPosition and selectedView are shared by
 * the loader, the adapter and the click handler. Pressing confirm with a row selected finishes
 * with RESULT_OK and the position in EXTRA_SUGGESTIONS_LANGUAGE.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.activities.ScEnhancedListActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;

public class ActivityAdvancedSettingsKeyboardLanguages extends ScEnhancedListActivity<String> {

    private static final String LOG_TAG = ActivityAdvancedSettingsKeyboardLanguages.class.getSimpleName();

    /**
     * One key carries both directions: the caller's current index as input and the chosen list
     * position in the result.
     */
    public static final String EXTRA_SUGGESTIONS_LANGUAGE =
            ActivityAdvancedSettingsKeyboardLanguages.class.getName() + ".SUGGESTIONS_LANGUAGE_EXTRA";

    /**
     * -1 means nothing is selected yet; selectedView is the row currently drawn as activated, so
     * it can be deactivated when another row is picked.
     */
    private int selectedPosition = -1;
    private View selectedView;

    private BaseButton confirmButton;

    private LanguagesLoader languagesLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        header.setTitle(getString(R.string.select_language));

        confirmButton = (BaseButton) findViewById(R.id.action_button_1);
        confirmButton.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check));
        confirmButton.setText(R.string.confirm);
        confirmButton.setVisibility(View.VISIBLE);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(parent, view, position);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveScrollPosition();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LauncherHelper.applyStandardStatusBar(this);
    }

    @Override
    protected void onResume() {
        // Any running loader is cancelled and a new one started, so each resume reloads the list
        // and resets selectedPosition from the intent, replacing a choice made before the pause.
        super.onResume();
        if (languagesLoader != null)
            languagesLoader.cancel(true);

        languagesLoader = new LanguagesLoader();
        languagesLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A task cancelled before it finishes gets onCancelled instead of onPostExecute, so the
        // list is not touched after the pause.
        if (languagesLoader != null)
            languagesLoader.cancel(true);
    }

    void saveScrollPosition() {
        // Confirm does nothing until a row is chosen; with no choice there is no result and the
        // screen stays open.
        if (selectedPosition == -1)
            return;
        AppLog.logDebugWithTag(LOG_TAG, "Saving new language!");
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SUGGESTIONS_LANGUAGE, selectedPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void selectItem(AdapterView<?> parent, View view, int position) {
        int viewType = parent.getAdapter().getItemViewType(position);
        // 0 or greater indicates real item
        if (viewType >= 0) {
            if (selectedView != null) {
                selectedView.setActivated(false);
                selectedView.invalidate();
            }
            // Highlight the selected view
            view.setActivated(true);
            selectedPosition = position;
            selectedView = view;
        }
    }

    private class LanguagesLoader extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(final Void... params) {
            return loadLanguages(params);
        }

        @Override
        protected void onPostExecute(final String[] result) {
            showLanguages(result);
        }

        /**
         * Shows the loaded languages in the list and scrolls near the selected one.
         *
         * @param groups the language names
         */
        protected void showLanguages(final String[] groups) {

            LanguageAdapter languageAdapter =
                    new LanguageAdapter(getApplicationContext(), R.layout.suggestions_language_item, groups);

            list.setAdapter(languageAdapter);

            // Scrolls so the selection sits about two rows down: position 5 shows from row 3, and
            // positions 0 or 1 show from row 0.
            if (selectedPosition != -1) {
                int position = selectedPosition - 2;
                list.setSelection(position < 0 ? 0 : position);
            }
        }

        /**
         * Runs on the background thread; it writes selectedPosition here, which onPostExecute and
         * the adapter then read on the main thread.
         */
        protected String[] loadLanguages(final Void... params) {
            List<String> mLanguages = new ArrayList<>();
            String[] locales = getResources().getStringArray(R.array.keyboard_locales);
            mLanguages.addAll(Arrays.asList(locales));

            int selectedLanguage = 0;
            String currentLocale = getResources().getConfiguration().locale.toString();
            if (mLanguages.contains(currentLocale)) {
                selectedLanguage = mLanguages.indexOf(currentLocale);
            }

            selectedPosition = getIntent().getIntExtra(ActivityAdvancedSettingsKeyboardLanguages.EXTRA_SUGGESTIONS_LANGUAGE, selectedLanguage);
            return getResources().getStringArray(R.array.keyboard_languages);
        }
    }

    /**
     * Inflates a fresh row on every call rather than reusing convertView. The row at
     * selectedPosition is marked activated and recorded as selectedView, so a later tap can clear
     * its highlight.
     */
    private class LanguageAdapter extends ArrayAdapter<String> {

        private final String[] languages;

        public LanguageAdapter(Context context, int layoutResourceId, String[] languages) {
            super(context, layoutResourceId, languages);
            this.languages = languages;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View rowView = ((LayoutInflater) getApplicationContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.suggestions_language_item, parent, false);

            if (position == selectedPosition) {
                rowView.setActivated(true);
                selectedView = rowView;
            } else {
                rowView.setActivated(false);
            }

            final TextView label = (TextView) rowView.findViewById(R.id.label);
            if (label != null)
                label.setText(languages[position]);

            // The tag holds the row's label view, the same view found just above.
            rowView.setTag(rowView.findViewById(R.id.label));

            return rowView;
        }
    }
}

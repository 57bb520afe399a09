/*
 * Keeps the keyboard settings in step in two places, the default shared preferences and the
 * settings object. At construction it registers itself as a preference listener and copies the
 * preferences into the settings, saving once if anything differed. A database notification copies
 * the settings into the preferences, clamping the language index to the range of the language
 * list. A user change of the input-language preference is copied back to the settings by
 * onSharedPreferenceChanged. The languageChangePending flag lets that listener skip the callback
 * caused by this class's own language write. The language list is always taken from resources,
 * overwriting whatever the settings held.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.updaters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IKeyboardSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Class responsible for reactively saving Keyboard settings to shared preferences, and applying
 * remote changes of Keyboard settings to the current shared preferences
 */

public class KeyboardSettingsUpdater implements SharedPreferences.OnSharedPreferenceChangeListener, DatabaseObserver {

    private static final String tag = "d";

    private final IKeyboardSettings settings;
    private final SharedPreferences preferences;
    private final Resources resources;
    /**
     * Set just before pushSettingsToPreferences writes a new language index; the next preference
     * callback, for any key, clears it without copying anything.
     */
    private boolean languageChangePending = false;

    @Override
    public boolean isLoading() {
        return false;
    }

    public KeyboardSettingsUpdater(IKeyboardSettings settings) {
        this.settings = settings;
        final Context context = SmartCompanionApplication.getAppContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The pull below only writes to the settings object, never to the preferences, so
        // registering first causes no callback during construction.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        this.resources = context.getResources();
        // At construction the preferences win: every field that differs is copied into the
        // settings.
        pullPreferencesToSettings();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Keyboard settings are shared between preferences and settings.
        // In this method, we pull data FROM the settings INTO the preferences.
        pushSettingsToPreferences();
    }

    /**
     * Copies a change of the input language in the preferences to the settings, unless the change
     * was made by this class itself.
     *
     * @param preferences a sharedPreferences object
     * @param key the String tag used in PreferenceManager to save Keyboard settings.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // While the flag is set, a language-key callback fails the first test and reaches the else
        // branch, which only clears the flag.
        if (key.equals(resources.getString(R.string.key_input_language))&&!languageChangePending) {
            // Fallback for a missing key: the position of the current locale in the locale array,
            // or 0.
            final int defIndex = findLocaleIndex();
            if (settings != null) {
                String[] languages = resources.getStringArray(R.array.keyboard_languages);
                // A changed language list alone is set on the settings but is saved only together
                // with an index change below.
                if (!Arrays.equals(languages, settings.getSuggestionsLanguageList())) {
                    settings.setSuggestionsLanguageList(languages);
                }
                // Example: with the preference at 2 and the settings at 0, the settings take 2 and
                // are saved; equal values cause no save.
                int index = this.preferences.getInt(key, defIndex);
                if (settings.getSuggestionsLanguageIndex() != this.preferences.getInt(key, defIndex)) {
                    settings.setSuggestionsLanguageIndex(index);
                    settings.saveAsync();
                }
            }
        } else if (languageChangePending){
            // The flag is cleared by the first callback after the write, whatever its key.
            languageChangePending = false;
        }
    }

    /**
     * Missing preference keys read as false, or as the locale index for the language, so a missing
     * key differs from a true setting and gets written.
     */
    private void pushSettingsToPreferences() {
        final boolean vibrateValue = preferences.getBoolean(resources
                .getString(R.string.key_vibrate), false);
        final boolean soundValue = preferences.getBoolean(resources
                .getString(R.string.key_sound), false);
        final boolean suggestionValue = preferences.getBoolean(resources
                .getString(R.string.key_suggestions), false);
        final int languageIndexValue = preferences.getInt(resources
                .getString(R.string.key_input_language), findLocaleIndex());

        // Each value is written only when it differs, so unchanged values cause no preference
        // callbacks.
        if (vibrateValue != settings.isVibration()) {
            preferences.edit().putBoolean(
                    resources.getString(R.string.key_vibrate), settings.isVibration()).apply();
        }
        if (soundValue != settings.isSound()) {
            preferences.edit().putBoolean(
                    resources.getString(R.string.key_sound), settings.isSound()).apply();
        }
        if (suggestionValue != settings.isSuggestions()) {
            preferences.edit().putBoolean(
                    resources.getString(R.string.key_suggestions), settings.isSuggestions()).apply();
        }
        final String[] languageList = resources.getStringArray(R.array.keyboard_languages);
        if (!Arrays.equals(languageList, settings.getSuggestionsLanguageList())) {
            settings.setSuggestionsLanguageList(languageList);
        }
        // Clamping example: with three languages and a settings index of 5, the index becomes 2;
        // with -1 it becomes 0, and only that negative case is saved here. The clamped index, not
        // the raw one, is written to the preferences.
        if (languageIndexValue != settings.getSuggestionsLanguageIndex()) {
            if (settings.getSuggestionsLanguageIndex() < 0) {
                AppLog.logWarnWithTag(tag, "The language index cannot be less than zero");
                settings.setSuggestionsLanguageIndex(0);
                settings.saveAsync();
            } else if (settings.getSuggestionsLanguageIndex() >= languageList.length) {
                AppLog.logWarnWithTag(tag, "The language index cannot be greater than the size of the list");
                settings.setSuggestionsLanguageIndex(languageList.length - 1);
            }
            // Set before the write below, so the preference callback it triggers is ignored.
            // A write of the value already stored triggers no callback, so it is not set then.
            if (languageIndexValue != settings.getSuggestionsLanguageIndex()) {
                languageChangePending = true;
            }
            // Runs even when clamping made the index equal to the stored preference; in that case
            // the flag stays false.
            preferences.edit().putInt(resources.getString(
                    R.string.key_input_language), settings.getSuggestionsLanguageIndex()).apply();
        }

    }

    private void pullPreferencesToSettings() {
        final boolean vibrateValue = preferences.getBoolean(resources
                .getString(R.string.key_vibrate), false);
        final boolean soundValue = preferences.getBoolean(resources
                .getString(R.string.key_sound), false);
        final boolean suggestionValue = preferences.getBoolean(resources
                .getString(R.string.key_suggestions), false);
        final int languageIndexValue = preferences.getInt(resources
                .getString(R.string.key_input_language), findLocaleIndex());
        final String[] languageList = resources.getStringArray(R.array.keyboard_languages);

        // Collects whether any field differed, so that several differences lead to a single
        // saveAsync.
        boolean saveNeededHere = false;

        if (vibrateValue != settings.isVibration()) {
            settings.setVibration(vibrateValue);
            saveNeededHere = true;
        }
        if (soundValue != settings.isSound()) {
            settings.setSound(soundValue);
            saveNeededHere = true;
        }
        if (suggestionValue != settings.isSuggestions()) {
            settings.setSuggestions(suggestionValue);
            saveNeededHere = true;

        }
        // The index is copied as read, without the range clamping applied when pushing.
        if (languageIndexValue != settings.getSuggestionsLanguageIndex()) {
            settings.setSuggestionsLanguageIndex(languageIndexValue);
            saveNeededHere = true;

        }
        if (!Arrays.equals(languageList, settings.getSuggestionsLanguageList())) {
            settings.setSuggestionsLanguageList(languageList);
            saveNeededHere = true;
        }
        if (saveNeededHere) {
            settings.saveAsync();
        }
    }

    /**
     * Matches the current configuration locale in Locale.toString form, such as en_US, against the
     * locale array. For example, with en_US and pt_PT in the array and pt_PT as the device locale,
     * the result is 1, and a locale that is not listed gives 0.
     */
    private int findLocaleIndex() {
        final String[] possibleLocales = resources.getStringArray(R.array.keyboard_locales);
        final List<String> possibleLocalesFormatted = new ArrayList<>();
        possibleLocalesFormatted.addAll(Arrays.asList(possibleLocales));
        final String currentLocale = resources.getConfiguration().locale.toString();
        return possibleLocalesFormatted.contains(currentLocale) ? possibleLocalesFormatted.indexOf(currentLocale) : 0;
    }
}

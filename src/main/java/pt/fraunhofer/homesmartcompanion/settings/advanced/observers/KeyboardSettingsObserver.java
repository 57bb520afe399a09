package pt.fraunhofer.homesmartcompanion.settings.advanced.observers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import o.AppCore;
import o.Logger;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IKeyboardSettings;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelInstanceObserver;

/**
 * This is used to listen for and act on external changes to the
 * {@link IKeyboardSettings}.
 * Specifically, parameters regarding keyboard settings.
 */
public class KeyboardSettingsObserver implements IDatabaseModelInstanceObserver, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = KeyboardSettingsObserver.class.getSimpleName();

    private final IKeyboardSettings mKeyboardSettings;
    private final SharedPreferences mSharedPreferences;
    private final Resources mResources;

    /**
     * Set while updateSharedPreferences writes the language index, so that the callback caused by
     * that write is not copied back into the document.
     */
    private boolean mLocalChanges = false;

    /**
     * Constructor which registers itself as a shared preferences listener.
     *
     * @param settings settings object to observe
     */
    public KeyboardSettingsObserver(IKeyboardSettings settings) {
        mKeyboardSettings = settings;
        Context context = AppCore.getContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        mResources = context.getResources();
        // At construction the shared preferences win: each differing field is copied into the
        // document, and the document is saved once.
        verifyChangesMade();
    }

    @Override
    public void update(boolean isUpdateFromLocalDb) {
        // Update the shared preferences with the data coming from external modifications
        updateSharedPreferences();
    }

    @Override
    public boolean isObservingLocalUpdates() {
        // Unlike the other settings observers, this one returns false.
        return false;
    }

    // ----------------------------------------------------------------- [ Update Shared Prefs ] ---------------------------------------------------------------------

    private void updateSharedPreferences() {

        // Extract the keyboard preferences and verify for modifications
        boolean vibrationOnOff = mSharedPreferences.getBoolean("VibrateOnOff", false);
        boolean soundOnOff = mSharedPreferences.getBoolean("SoundOnOff", false);
        boolean suggestionsOnOff = mSharedPreferences.getBoolean("SuggestionsOnOff", false);
        // When no index is stored, the index of the device locale is used.
        int selectedLanguageIndex = mSharedPreferences.getInt("SelectInputLanguage", getDefaultLanguageIndex());

        // Apply changes vibration setting changes
        if (vibrationOnOff != mKeyboardSettings.isVibration()) {
            // In update the document wins: each differing boolean is written into the preferences.
            mSharedPreferences.edit().putBoolean("VibrateOnOff", mKeyboardSettings.isVibration()).apply();
        }

        // Apply changes to sound setting changes
        if (soundOnOff != mKeyboardSettings.isSound()) {
            mSharedPreferences.edit().putBoolean("SoundOnOff", mKeyboardSettings.isSound()).apply();
        }

        // Apply changes to suggestions setting changes
        if (suggestionsOnOff != mKeyboardSettings.isSuggestions()) {
            mSharedPreferences.edit().putBoolean("SuggestionsOnOff", mKeyboardSettings.isSuggestions()).apply();
        }

        // If language list changes, update the settings
        final String[] availableLanguages = mResources.getStringArray(R.array.shared_preferences_language_codes);
        // The list always comes from resources. The document copy is replaced in memory and is not
        // saved here.
        if (!Arrays.equals(availableLanguages, mKeyboardSettings.getSuggestionsLanguageList())) {
            mKeyboardSettings.setSuggestionsLanguageList(availableLanguages);
        }

        // Verify if the language index has been modified and act upon it by checking some corner cases
        if (selectedLanguageIndex != mKeyboardSettings.getSuggestionsLanguageIndex()) {
            // The language index cannot be less than zero or bigger than the size of the list
            if (mKeyboardSettings.getSuggestionsLanguageIndex() < 0) {
                // An index below 0 is clamped to 0 and saved. An index at or beyond the list
                // length is clamped to the last index without a save. For example, with 5
                // languages, index 7 becomes 4. An empty list gives -1.
                Logger.warn(TAG, "The language index cannot be less than zero");
                mKeyboardSettings.setSuggestionsLanguageIndex(0);
                mKeyboardSettings.saveAsync();
            } else if (mKeyboardSettings.getSuggestionsLanguageIndex() >= availableLanguages.length) {
                Logger.warn(TAG, "The language index cannot be greater than the size of the list");
                mKeyboardSettings.setSuggestionsLanguageIndex(availableLanguages.length - 1);
            }

            // Set a flag that a local change is in progress (dirty), only if the write will change the stored value
            mLocalChanges = !mSharedPreferences.contains("SelectInputLanguage")
                    || selectedLanguageIndex != mKeyboardSettings.getSuggestionsLanguageIndex();

            // Apply the modifications to the shared preferences
            mSharedPreferences.edit().putInt("SelectInputLanguage", mKeyboardSettings.getSuggestionsLanguageIndex()).apply();
        }
    }

    // ----------------------------------------------------------------- [ Check Changes Made ] ---------------------------------------------------------------------

    private void verifyChangesMade() {

        // Tracks whether the settings document has been modified
        boolean changed = false;

        // Extract the keyboard preferences
        boolean vibrationOnOff = mSharedPreferences.getBoolean("VibrateOnOff", false);
        boolean soundOnOff = mSharedPreferences.getBoolean("SoundOnOff", false);
        boolean suggestionsOnOff = mSharedPreferences.getBoolean("SuggestionsOnOff", false);
        int selectedLanguageIndex = mSharedPreferences.getInt("SelectInputLanguage", getDefaultLanguageIndex());
        String[] availableLanguages = mResources.getStringArray(R.array.shared_preferences_language_codes);

        if (vibrationOnOff != mKeyboardSettings.isVibration()) {
            mKeyboardSettings.setVibration(vibrationOnOff);
            changed = true;
        }

        if (soundOnOff != mKeyboardSettings.isSound()) {
            mKeyboardSettings.setSound(soundOnOff);
            changed = true;
        }

        if (suggestionsOnOff != mKeyboardSettings.isSuggestions()) {
            mKeyboardSettings.setSuggestions(suggestionsOnOff);
            changed = true;
        }

        if (selectedLanguageIndex != mKeyboardSettings.getSuggestionsLanguageIndex()) {
            mKeyboardSettings.setSuggestionsLanguageIndex(selectedLanguageIndex);
            changed = true;
        }

        if (!Arrays.equals(availableLanguages, mKeyboardSettings.getSuggestionsLanguageList())) {
            mKeyboardSettings.setSuggestionsLanguageList(availableLanguages);
            changed = true;
        }

        // If any changes have been made to the in-memory document, commit them to the database
        if (changed) {
            // One save covers every field that changed.
            mKeyboardSettings.saveAsync();
        }
    }

    // ----------------------------------------------------- [ Document Change Handling ] ---------------------------------------------------------------------

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Check if the event was generated by a shared preferences locale language change
        if ("SelectInputLanguage".equals(key) && !mLocalChanges) {
            int defaultIndex = getDefaultLanguageIndex();
            if (mKeyboardSettings != null) {
                // If language list changes, update the settings
                final String[] availableLanguages = mResources.getStringArray(R.array.shared_preferences_language_codes);
                if (!Arrays.equals(availableLanguages, mKeyboardSettings.getSuggestionsLanguageList())) {
                    mKeyboardSettings.setSuggestionsLanguageList(availableLanguages);
                }
                // Set the new language index value, if it has changed
                int newLanguageIndex = mSharedPreferences.getInt(key, defaultIndex);
                // The document is saved only when the index differs. A list change alone is not
                // saved.
                if (mKeyboardSettings.getSuggestionsLanguageIndex() != mSharedPreferences.getInt(key, defaultIndex)) {
                    mKeyboardSettings.setSuggestionsLanguageIndex(newLanguageIndex);
                    mKeyboardSettings.saveAsync();
                }
            }
            return;
        }

        // If we are handling a local change to the shared preferences, unset dirty flag
        if (mLocalChanges) {
            mLocalChanges = false;
        }
    }

    /**
     * Returns the position of the device locale string, such as "en_US", in
     * R.array.language_codes, or 0 when it is not listed.
     */
    private int getDefaultLanguageIndex() {
        // Use a list to verify current device language against supported languages
        final String[] languageCodes = mResources.getStringArray(R.array.language_codes);
        List<String> languageCodesList = new ArrayList<>();
        languageCodesList.addAll(Arrays.asList(languageCodes));
        String currentLocale = mResources.getConfiguration().locale.toString();

        // If current device language is not among the supported languages, set the application default language
        // Otherwise set the index of the current device language
        return languageCodesList.contains(currentLocale)
                ? languageCodesList.indexOf(currentLocale)
                : 0;
    }
}

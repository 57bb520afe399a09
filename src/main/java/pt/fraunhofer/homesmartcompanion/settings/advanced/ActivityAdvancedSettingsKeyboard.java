/*
 * Lets the user edit keyboard options (vibration, sound, word suggestions and the suggestions
 * language) and switch the system keyboard. onCreate registers an input-method-change receiver and
 * binds the views. It shows the removable section only when this app's input method is the system
 * default, then loads the IKeyboardSettings object, registers an observer on it and fills the
 * toggles. Edits stay in the toggles and in suggestionsLanguageIndex until saveChanges copies them
 * into the settings object, saves it asynchronously and mirrors it into the default
 * SharedPreferences. Other screens report back through onActivityResult: request 1 is the
 * save-changes dialog, 2 the language picker and 5 the keyboard-not-enabled question.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IKeyboardSettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.SettingsWrapper;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.Animations;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsKeyboard extends SettingsWrapper {

    private final static String LOG_TAG = ActivityAdvancedSettingsKeyboard.class.getSimpleName();

    @BindView(R.id.vibration_settings)
    FlatOptionListElement mVibrationToggle;
    @BindView(R.id.sound_settings)
    FlatOptionListElement mSoundToggle;
    @BindView(R.id.suggestions_settings)
    FlatOptionListElement mSuggestionsToggle;
    @BindView(R.id.suggestions_list_settings)
    FlatOptionListElement mSuggestionsList;
    @BindView(R.id.change_keyboard)
    FlatOptionListElement mChangeKeyboardElement;

    @BindView(R.id.removable_content2)
    LinearLayout mRemovableLayout;

    /**
     * Pending language choice, an index into languages; hasUnsavedChanges compares it with the
     * stored index, and refreshToggles clamps it to 0..languages.length-1.
     */
    private int suggestionsLanguageIndex;
    private String suggestionsLanguage;

    /**
     * Compared both with the system's default-input-method setting and with
     * InputMethodInfo.getId() of enabled keyboards.
     */
    private String inputMethodServiceId;
    private InputMethodChangeReceiver inputMethodChangeReceiver;
    private IKeyboardSettings settings;
    private SettingsObserver settingsObserver;
    private SharedPreferences preferences;
    /**
     * Display names for the suggestions languages; refreshToggles indexes and bounds-checks
     * against this array, so it must be loaded before that call.
     */
    private String[] languages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built as package name, slash, service class name, the same component form the system
        // stores in DEFAULT_INPUT_METHOD and returns from InputMethodInfo.getId().
        inputMethodServiceId = getPackageName() + "/pt.fraunhofer.keyboard.FhpInputMethodService";
        inputMethodChangeReceiver = new InputMethodChangeReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        // Unregistered in onDestroy. Its onReceive uses mRemovableLayout, which is bound only
        // below; receivers registered this way get broadcasts on the main thread, so they cannot
        // run before onCreate returns.
        registerReceiver(inputMethodChangeReceiver, filter);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        languages = getResources().getStringArray(R.array.keyboard_languages);

        setContentView(R.layout.settings_fragment_advancedsettingskeyboard);
        ButterKnife.bind(this);
        String value = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);

        // Sets the first visibility without animation; later default-keyboard changes are animated
        // by InputMethodChangeReceiver.
        if (inputMethodServiceId.equals(value)) {
            mRemovableLayout.setVisibility(View.VISIBLE);
        } else {
            mRemovableLayout.setVisibility(View.GONE);
        }

        // Order matters: registerSettingsObserver and refreshToggles both dereference settings, so
        // it must be loaded first.
        loadSettings();

        registerSettingsObserver();

        refreshToggles();

        // Read after refreshToggles so a stored index that was out of range arrives here already
        // clamped.
        suggestionsLanguageIndex = settings.getSuggestionsLanguageIndex();
    }

    private void loadSettings() {
        settings = SettingsManager.getInstance().getRepository().getKeyboardSettings();
        // A null repository result is only logged; the calls that follow then fail on settings.
        if (settings == null)
            Log.e(LOG_TAG, this.getClass().getSimpleName() + " not initialized");
    }

    @Override
    public void onBackPressed() {
        // With pending edits the save dialog opens, and its answer comes back as request code 1 in
        // onActivityResult; otherwise the screen closes.
        if (hasUnsavedChanges()) {
            SaveChangesDialog.startSaveChangesDialog(this);
        } else
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(inputMethodChangeReceiver);
        // Pairs with registerSettingsObserver so the settings object stops calling back into this
        // finished activity.
        settings.removeObserver(settingsObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    saveChanges();
                    break;
                case 2:
                    String language = ActivityAdvancedSettingsKeyboardLanguages.EXTRA_SUGGESTIONS_LANGUAGE;

                    // Default for getIntExtra is the position of the device locale in
                    // keyboard_locales, else 0; for locales {en_US, pt_PT} and a device locale
                    // pt_PT it is 1.
                    int selectedLanguage = 0;
                    List<String> mLanguages = new ArrayList<>();
                    String[] locales = getResources().getStringArray(R.array.keyboard_locales);
                    mLanguages.addAll(Arrays.asList(locales));

                    String currentLocale = getResources().getConfiguration().locale.toString();
                    if (mLanguages.contains(currentLocale))
                        selectedLanguage = mLanguages.indexOf(currentLocale);

                    if (data.hasExtra(language)) {
                        suggestionsLanguageIndex = data.getIntExtra(language, selectedLanguage);
                    }
                    String[] languages = getResources().getStringArray(R.array.keyboard_languages);
                    // The picker fills its list from this same keyboard_languages array and
                    // returns a list position, so the index maps straight to the displayed name.
                    suggestionsLanguage = languages[suggestionsLanguageIndex];
                    mSuggestionsList.setSubLabel(suggestionsLanguage);
                    break;
                case 5:
                    // Keyboard not enabled: open the input method settings
                    startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                    break;
            }
        } else if (resultCode != RESULT_OK) {
            // The question dialog was declined, so the system picker is shown directly instead of
            // the input method settings.
            if (requestCode == 5) {
                InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imeManager.showInputMethodPicker();

            } else {
                if (requestCode == 1) {
                    finish();
                }
            }
        }
    }

    /**
     * Compares each checkbox and the pending language index with the stored values; any difference
     * counts as unsaved.
     */
    private boolean hasUnsavedChanges() {

        boolean hasUnsavedChanges = false;

        boolean vibrationChanged = settings.isVibration() != mVibrationToggle.getCheckBox().isChecked();
        boolean soundChanged = settings.isSound() != mSoundToggle.getCheckBox().isChecked();
        boolean suggestionsChanged = settings.isSuggestions() != mSuggestionsToggle.getCheckBox().isChecked();
        boolean suggestionsLanguageChanged = settings.getSuggestionsLanguageIndex() != suggestionsLanguageIndex;

        if (vibrationChanged || soundChanged || suggestionsChanged || suggestionsLanguageChanged)
            hasUnsavedChanges = true;
        return hasUnsavedChanges;
    }

    @OnClick(R.id.back)
    void backAction() {
        onBackPressed();
    }

    @OnClick(R.id.vibration_settings)
    void onVibrationOptionClick() {
        mVibrationToggle.toggleCheck();
    }

    @OnClick(R.id.sound_settings)
    void onSoundOptionClick() {
        mSoundToggle.toggleCheck();
    }

    @OnClick(R.id.suggestions_settings)
    void onSuggestionsOptionClick() {
        mSuggestionsToggle.toggleCheck();
    }

    @OnClick(R.id.suggestions_list_settings)
    void onSuggestionsLanguageClick() {
        openLanguagePicker();
    }

    @OnClick(R.id.change_keyboard)
    void onChangeKeyboardClick() {
        // If this app's keyboard is not among the enabled input methods, asks first (request 5),
        // because the system picker lists only enabled keyboards.
        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabledList = imeManager.getEnabledInputMethodList();

        boolean isKeyboardEnabled = false;
        for (InputMethodInfo info : enabledList) {
            if (info.getId().equals(inputMethodServiceId)) {
                isKeyboardEnabled = true;
                break;
            }
        }

        if (!isKeyboardEnabled) {
            Intent intent = new Intent(this, QuestionDialogActivity.class);
            intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.glp_keyboard_not_enabled));
            startActivityForResult(intent, 5);
        } else {
            imeManager.showInputMethodPicker();
        }
    }

    /**
     * Writes only when something changed, and finishes in every case; the save-dialog result
     * (request 1) calls it as well.
     */
    @OnClick(R.id.save_btn)
    void saveChanges() {
        AppLog.logDebugWithTag(LOG_TAG, "Saving keyboard settings!");

        if (hasUnsavedChanges()) {
            applySettings();
            savePreferences();
        }

        finish();
    }

    private void registerSettingsObserver() {
        settingsObserver = new SettingsObserver();
        settings.registerObserver(settingsObserver);
    }

    /**
     * Called when the settings object changes loading state; it posts to the UI thread because
     * refreshToggles touches views. The refresh replaces the toggles and pending index with stored
     * values, discarding any edits not yet saved.
     */
    private class SettingsObserver implements DatabaseObserver {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshToggles();
                    savePreferences();
                }
            });
        }

        @Override
        public boolean isLoading() {
            return false;
        }
    }

    /**
     * Copies stored values into the toggles and the pending index, then clamps an out-of-range
     * index and writes it back: with five languages, a stored 7 becomes 4 and -3 becomes 0.
     */
    private void refreshToggles() {
        mSoundToggle.setChecked(settings.isSound());
        mVibrationToggle.setChecked(settings.isVibration());
        mSuggestionsToggle.setChecked(settings.isSuggestions());

        // TODO: Is that supposed to work like that?

        suggestionsLanguageIndex = settings.getSuggestionsLanguageIndex();
        if (suggestionsLanguageIndex >= languages.length) {
            suggestionsLanguageIndex = languages.length - 1;
            settings.setSuggestionsLanguageIndex(suggestionsLanguageIndex);
            savePreferences();
        } else if(suggestionsLanguageIndex < 0) {
            suggestionsLanguageIndex = 0;
            settings.setSuggestionsLanguageIndex(suggestionsLanguageIndex);
            savePreferences();
        }

        mSuggestionsList.setSubLabel(languages[suggestionsLanguageIndex]);
    }

    /**
     * Copies the UI state into the settings object and saves it asynchronously; savePreferences,
     * called right after, reads the in-memory values, so it does not wait for that save.
     */
    private void applySettings() {
        settings.setVibration(mVibrationToggle.isChecked());
        settings.setSound(mSoundToggle.isChecked());
        settings.setSuggestions(mSuggestionsToggle.isChecked());
        settings.setSuggestionsLanguageIndex(suggestionsLanguageIndex);

        settings.saveAsync();
    }

    /**
     * Mirrors the four stored values into the default SharedPreferences under keys from string
     * resources; each apply() commits its own editor asynchronously.
     */
    private void savePreferences() {
        preferences.edit().putBoolean(getString(R.string.key_sound), settings.isSound()).apply();
        preferences.edit().putBoolean(getString(R.string.key_vibrate), settings.isVibration()).apply();
        preferences.edit().putBoolean(getString(R.string.key_suggestions), settings.isSuggestions()).apply();
        preferences.edit().putInt(getString(R.string.key_input_language), settings.getSuggestionsLanguageIndex()).apply();
    }

    /**
     * Passes the pending index so the picker highlights it; the choice returns as request code 2.
     */
    private void openLanguagePicker() {
        Intent i = new Intent(this, ActivityAdvancedSettingsKeyboardLanguages.class);
        i.putExtra(ActivityAdvancedSettingsKeyboardLanguages.EXTRA_SUGGESTIONS_LANGUAGE, suggestionsLanguageIndex);
        startActivityForResult(i, 2);
    }

    /**
     * Expands the removable section when this app's keyboard becomes the default, and collapses it
     * otherwise, but only if it currently has height.
     */
    public class InputMethodChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                String value = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD);
                if (inputMethodServiceId.equals(value)) {
                    showRemovableLayout();
                } else {
                    if (mRemovableLayout.getHeight() != 0) {
                        hideRemovableLayout();
                    }
                }
            }
        }
    }

    private void showRemovableLayout() {
        int MED_LAYOUT_DURATION = 300;
        Animations.ExpandCollapseAnimation expandAnim = new Animations.ExpandCollapseAnimation(mRemovableLayout,
                MED_LAYOUT_DURATION, 0);
        // Starts the expansion from four times the height of the change-keyboard row; the expand
        // call passes 0 as its last argument, hideRemovableLayout passes 1.
        expandAnim.setStartHeight(mChangeKeyboardElement.getHeight() * 4);
        mRemovableLayout.startAnimation(expandAnim);
    }

    private void hideRemovableLayout() {
        int MED_LAYOUT_DURATION = 300;
        Animations.ExpandCollapseAnimation expandAnim = new Animations.ExpandCollapseAnimation(mRemovableLayout,
                MED_LAYOUT_DURATION, 1);
        mRemovableLayout.startAnimation(expandAnim);
    }


}

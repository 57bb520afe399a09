/*
 * Lets the user choose the tones for alerts, text messages, reminders, fall alerts, guide-me, live
 * wear and the ringtone, plus vibration, and commits them only through saveChanges. Each option
 * opens ActivitySoundSettingsList for a result, and the returned Uri is held in a pending field.
 * SoundLabelLoader fills any still-null field with the stored tone on a background thread and
 * shows the tone titles. saveChanges and hasUnsavedChanges both compare each pending field with
 * its stored value. A settings observer is registered in onStart and removed in onStop, and its
 * callbacks rebuild the views on the UI thread.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.SaveChangesDialog;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ISoundSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivitySeniorSoundSettings extends SettingsWrapper {
    private static final String TAG = ActivitySeniorSoundSettings.class.getSimpleName();

    @BindView(R.id.toggle_vibration)
    FlatOptionListElement mToggleVibration;

    @BindView(R.id.setting_alerts)
    FlatOptionListElement mSettingAlerts;

    @BindView(R.id.setting_ringtone)
    FlatOptionListElement mSettingRingtone;

    @BindView(R.id.setting_reminders)
    FlatOptionListElement mSettingReminders;

    @BindView(R.id.setting_text_tone)
    FlatOptionListElement mSettingTextTone;

    @BindView(R.id.setting_fall_alert)
    FlatOptionListElement mSettingFallAlert;

    @BindView(R.id.setting_guide_me_out_zone)
    FlatOptionListElement mSettingGuideMe;

    @BindView(R.id.setting_glw)
    FlatOptionListElement mSettingGlw;

    /**
     * Pending tone choices. Null means not yet known; a value is either picked by the user or
     * filled from storage by SoundLabelLoader. Once filled from storage, an unchanged value equals
     * the stored one and does not count as a change.
     */
    private Uri alertUri, textToneUri, guideMeUri, glwUri, remindersUri, fallAlertUri, ringtoneUri;

    private SoundLabelLoader labelLoader;
    private ISoundSettings soundSettings;
    /**
     * Null until the user taps the vibration row. After that, refreshViews shows this value
     * instead of the stored one, so an observer refresh does not undo an unsaved toggle.
     */
    private Boolean vibrationOverride;
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = getApplicationContext();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_sound);

        ButterKnife.bind(this);

        // soundSettings must be set here, because refreshViews, saveChanges and hasUnsavedChanges
        // all dereference it.
        loadSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerSettingsObserver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility and labels are redone on every resume, so changes in GLW availability or in
        // the stored tones since the last visit show up; this also starts the first label load.
        updateOptionVisibility();
        refreshViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling with interruption stops a pending load, so its onPostExecute will not set
        // labels while the screen is paused.
        if (labelLoader != null) {
            labelLoader.cancel(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with registerSettingsObserver in onStart, so the observer is registered only while
        // the screen is started.
        SettingsManager.getInstance().getRepository().getSoundSettings().removeObserver(settingsObserver);
    }

    private void updateOptionVisibility() {
        // Example: GLW available but live wear unsupported shows the fall alert and guide-me rows
        // and hides the live wear row; GLW unavailable hides all three.
        if (!SmartCompanionApplication.getAppsHolder().findApp(AppIds.GLW, false).isAvailable()) {
            mSettingFallAlert.setVisibility(View.GONE);
            mSettingGuideMe.setVisibility(View.GONE);
            mSettingGlw.setVisibility(View.GONE);
        } else {
            mSettingFallAlert.setVisibility(View.VISIBLE);
            mSettingGuideMe.setVisibility(View.VISIBLE);

            if (LiveWearManager.isSupported(appContext)) {
                mSettingGlw.setVisibility(View.VISIBLE);
            } else {
                mSettingGlw.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(2131297170)
    void onVibrationToggleClick() {
        // The checkbox is toggled by hand here, and its new state is copied into vibrationOverride
        // so later refreshes keep it.
        mToggleVibration.getCheckBox().toggle();
        vibrationOverride = mToggleVibration.getCheckBox().isChecked();
    }

    // Request codes: 2 fall alert, 3 guide me, 4 reminders, 5 text tone, 6 ringtone, 7 live wear, 8 alerts
    @OnClick(R.id.setting_alerts)
    void onSettingsAlertClick() {
        pickSound(8, alertUri);
    }

    @OnClick(R.id.setting_fall_alert)
    void onSettingsFallClick() {
        pickSound(2, fallAlertUri);
    }

    @OnClick(R.id.setting_guide_me_out_zone)
    void onSettingsGuideMeClick() {
        pickSound(3, guideMeUri);
    }

    @OnClick(R.id.setting_reminders)
    void onSettingsRemindersClick() {
        pickSound(4, remindersUri);
    }

    @OnClick(R.id.setting_text_tone)
    void onSettingsTextClick() {
        pickSound(5, textToneUri);
    }

    @OnClick(R.id.setting_ringtone)
    void onSettingsRingtoneClick() {
        pickRingtone(ringtoneUri);
    }

    @OnClick(R.id.setting_glw)
    void onSettingsGlwClick() {
        pickSound(7, glwUri);
    }

    private void pickSound(final int requestCode, final Uri requestedUri) {
        Intent pickNotificationSound = new Intent(this, ActivitySoundSettingsList.class);
        // Opens the picker for notification sounds; the current choice, when known, is passed
        // along as a string extra.
        pickNotificationSound.putExtra(ActivitySoundSettingsList.EXTRA_NOTIFICATION_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        if (requestedUri != null) {
            pickNotificationSound.putExtra(ActivitySoundSettingsList.EXTRA_SOUND_URI, requestedUri.toString());
        }

        // The result returns to onActivityResult under requestCode, which selects the field to
        // update.
        startActivityForResult(pickNotificationSound, requestCode);
    }

    private void pickRingtone(final Uri requestedUri) {
        Intent pickNotificationSound = new Intent(this, ActivitySoundSettingsList.class);
        pickNotificationSound.putExtra(ActivitySoundSettingsList.EXTRA_NOTIFICATION_TYPE, RingtoneManager.TYPE_RINGTONE);
        if (requestedUri != null) {
            pickNotificationSound.putExtra(ActivitySoundSettingsList.EXTRA_SOUND_URI, requestedUri.toString());
        }

        // Ringtones use their own sound type and the fixed request code 6.
        startActivityForResult(pickNotificationSound, 6);
    }

    private void loadSettings() {
        soundSettings = SettingsManager.getInstance().getRepository().getSoundSettings();
    }

    // Tone types: 0 texts, 1 live wear, 2 fall alerts, 3 guide me, 4 reminders, 5 alerts
    @OnClick(2131296998)
    void saveChanges() {
        AppLog.logDebugWithTag(TAG, "Saving sounds!");
        boolean saveSoundSettings = false;

        // Vibration is compared with the stored value, so toggling twice back to the starting
        // state leaves nothing to save.
        if (soundSettings.isVibrationEnabled() != mToggleVibration.getCheckBox().isChecked()) {
            soundSettings.setVibrationEnabled(mToggleVibration.getCheckBox().isChecked());
            saveSoundSettings = true;
        }

        // Each tone is written only when it is set and differs from the stored one; the alert tone
        // is also made the default notification sound.
        if (alertUri != null && !alertUri.equals(SoundVibrationUtils.getToneForType(appContext, 5))) {
            SoundVibrationUtils.setToneForType(appContext, 5, alertUri);
            SoundVibrationUtils.setDefaultNotificationRingtone(appContext, alertUri);
            saveSoundSettings = true;
        }

        if (remindersUri != null && !remindersUri.equals(SoundVibrationUtils.getToneForType(appContext, 4))) {
            SoundVibrationUtils.setToneForType(appContext, 4, remindersUri);
            saveSoundSettings = true;
        }

        if (fallAlertUri != null && !fallAlertUri.equals(SoundVibrationUtils.getToneForType(appContext, 2))) {
            SoundVibrationUtils.setToneForType(appContext, 2, fallAlertUri);
            saveSoundSettings = true;
        }

        if (glwUri != null && !glwUri.equals(SoundVibrationUtils.getToneForType(appContext, 1))) {
            SoundVibrationUtils.setToneForType(appContext, 1, glwUri);
            saveSoundSettings = true;
        }

        if (guideMeUri != null && !guideMeUri.equals(SoundVibrationUtils.getToneForType(appContext, 3))) {
            SoundVibrationUtils.setToneForType(appContext, 3, guideMeUri);
            saveSoundSettings = true;
        }

        if (textToneUri != null && !textToneUri.equals(SoundVibrationUtils.getToneForType(appContext, 0))) {
            SoundVibrationUtils.setToneForType(appContext, 0, textToneUri);
            saveSoundSettings = true;
        }

        if (ringtoneUri != null && !ringtoneUri.equals(SoundVibrationUtils.getDefaultRingtone(appContext))) {
            SoundVibrationUtils.setDefaultRingtone(appContext, ringtoneUri);
            saveSoundSettings = true;
        }

        // saveAsync runs only when something changed, and the tone writes above have already gone
        // through SoundVibrationUtils; the screen closes either way.
        if (saveSoundSettings) {
            soundSettings.saveAsync();
        }

        finish();
    }

    /**
     * Routes through onBackPressed, so the on-screen back button and the system back key share the
     * same unsaved-changes check.
     */
    @OnClick(2131296392)
    void backAction() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Example: picking a new reminder tone makes remindersUri differ from stored type 4, so
        // back opens the save dialog instead of closing the screen.
        if (hasUnsavedChanges()) {
            SaveChangesDialog.startSaveChangesDialog(this);
        } else {
            finish();
        }
    }

    private void registerSettingsObserver() {
        SettingsManager.getInstance().getRepository().getSoundSettings().registerObserver(settingsObserver);
    }

    private DatabaseObserver settingsObserver = new DatabaseObserver() {
        @Override
        public void onLoadingChanged(final boolean isLoading) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshViews();
                }
            });
        }

        @Override
        public boolean isLoading() {
            return false;
        }
    };

    private void refreshViews() {
        if (vibrationOverride == null) {
            mToggleVibration.setChecked(soundSettings.isVibrationEnabled());
        } else {
            mToggleVibration.setChecked(vibrationOverride);
        }

        // Any running loader is cancelled before a new one starts, so an older load cannot
        // overwrite the labels with stale titles.
        if (labelLoader != null) {
            labelLoader.cancel(true);
        }

        labelLoader = new SoundLabelLoader();
        // THREAD_POOL_EXECUTOR runs this load in parallel with other AsyncTasks, instead of
        // queueing it behind them on the serial executor.
        labelLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean hasUnsavedChanges() {
        boolean changed = false;
        // Same checks as saveChanges, each ORed in, so a single difference is enough; a null
        // pending Uri never counts as a change.
        changed |= soundSettings.isVibrationEnabled() != mToggleVibration.getCheckBox().isChecked();

        changed |= alertUri != null && !alertUri.equals(SoundVibrationUtils.getToneForType(appContext, 5));
        changed |= textToneUri != null && !textToneUri.equals(SoundVibrationUtils.getToneForType(appContext, 0));
        changed |= guideMeUri != null && !guideMeUri.equals(SoundVibrationUtils.getToneForType(appContext, 3));
        changed |= glwUri != null && !glwUri.equals(SoundVibrationUtils.getToneForType(appContext, 1));
        changed |= fallAlertUri != null && !fallAlertUri.equals(SoundVibrationUtils.getToneForType(appContext, 2));
        changed |= remindersUri != null && !remindersUri.equals(SoundVibrationUtils.getToneForType(appContext, 4));
        changed |= ringtoneUri != null && !ringtoneUri.equals(SoundVibrationUtils.getDefaultRingtone(appContext));
        return changed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK stores the picked Uri in the field that matches the request code, and
        // refreshViews then relabels the rows.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8:
                    alertUri = ActivitySoundSettingsList.initViews(data);
                    break;

                case 5:
                    textToneUri = ActivitySoundSettingsList.initViews(data);
                    break;

                case 3:
                    guideMeUri = ActivitySoundSettingsList.initViews(data);
                    break;

                case 6:
                    ringtoneUri = ActivitySoundSettingsList.initViews(data);
                    break;

                case 7:
                    glwUri = ActivitySoundSettingsList.initViews(data);
                    break;

                case 2:
                    fallAlertUri = ActivitySoundSettingsList.initViews(data);
                    break;

                case 4:
                    remindersUri = ActivitySoundSettingsList.initViews(data);
                    break;

                // "Yes" in the save-changes dialog (request code 1) saves and closes the screen
                case 1:
                    saveChanges();
                    break;

                default:
                    // Unknown codes are only logged; refreshViews still runs afterwards.
                    AppLog.logDebugWithTag(TAG, "Wrong request code: " + requestCode);
                    break;
            }

            refreshViews();
        } else if (requestCode == 1) {
            finish();
        }
    }

    /**
     * Resolves the display title of every tone off the UI thread, then writes the titles to the
     * rows in onPostExecute.
     */
    private class SoundLabelLoader extends AsyncTask<Void, Void, Void> {
        String alertLabel, textToneLabel, guideMeLabel, glwLabel, fallAlertLabel, remindersLabel, ringtoneLabel;

        @Override
        protected Void doInBackground(Void... params) {
            // Uses the application context, which outlives the activity, for the RingtoneManager
            // lookups.
            Context appContext = getApplicationContext();
            Uri toneUri;

            // Fills each still-null pending field with the stored tone, so later comparisons
            // against storage find no change for tones the user did not pick.
            if (ringtoneUri == null) {
                ringtoneUri = SoundVibrationUtils.getDefaultRingtone(appContext);
            }

            ringtoneLabel = resolveTitle(appContext, ringtoneUri);

            if (alertUri == null) {
                alertUri = SoundVibrationUtils.getToneForType(appContext, 5);
            }

            alertLabel = resolveTitle(appContext, alertUri);

            if (textToneUri == null) {
                textToneUri = SoundVibrationUtils.getToneForType(appContext, 0);
            }

            textToneLabel = resolveTitle(appContext, textToneUri);

            if (remindersUri == null) {
                toneUri = SoundVibrationUtils.getToneForType(appContext, 4);
                remindersUri = toneUri;
            }

            remindersLabel = resolveTitle(appContext, remindersUri);

            if (fallAlertUri == null) {
                toneUri = SoundVibrationUtils.getToneForType(appContext, 2);
                fallAlertUri = toneUri;
            }

            fallAlertLabel = resolveTitle(appContext, fallAlertUri);

            if (glwUri == null) {
                glwUri = SoundVibrationUtils.getToneForType(appContext, 1);
            }

            glwLabel = resolveTitle(appContext, glwUri);

            if (guideMeUri == null) {
                guideMeUri = SoundVibrationUtils.getToneForType(appContext, 3);
            }

            guideMeLabel = resolveTitle(appContext, guideMeUri);

            return null;
        }

        private String resolveTitle(Context appContext, Uri toneUri) {
            String label;
            // RingtoneManager.getRingtone can return null for a Uri it cannot open, and the row
            // then shows the unknown-sound string.
            Ringtone ringtone = RingtoneManager.getRingtone(appContext, toneUri);
            if (ringtone != null) {
                label = ringtone.getTitle(appContext);
            } else {
                label = getString(R.string.preference_sound_unknown_sound);
            }

            return label;
        }

        /**
         * Runs on the UI thread, and only if the task was not cancelled.
         */
        @Override
        protected void onPostExecute(Void result) {
            mSettingAlerts.setSubLabel(alertLabel);
            mSettingTextTone.setSubLabel(textToneLabel);
            mSettingFallAlert.setSubLabel(fallAlertLabel);
            mSettingGuideMe.setSubLabel(guideMeLabel);
            mSettingRingtone.setSubLabel(ringtoneLabel);
            mSettingReminders.setSubLabel(remindersLabel);
            mSettingGlw.setSubLabel(glwLabel);
        }
    }
}

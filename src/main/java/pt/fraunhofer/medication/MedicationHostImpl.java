/*
 * Adapts the medication module's host interface to the companion app's own helpers, so the
 * medication code reaches alerts, intent building, media storage, Drive renaming, questionnaire
 * recording, date formatting and launcher checks only through these methods. Each method forwards
 * to one or two app utilities and keeps no state of its own.
 */
package pt.fraunhofer.medication;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.camera.drive.DriveSyncManager;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.questionnaires.CouchQuestionnaireResult;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.homesmartcompanion.util.PhotoIntentHelper;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationManager;
import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.medication.domain.image.ImageCodec;
import pt.fraunhofer.mover.DisplayUtils;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;

public class MedicationHostImpl implements MedicationHost {

    @Override
    public boolean isEnabled() {
        // Enabled status follows whether the app holder's entry for the medication id is active.
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.MEDICATION).isActive();
    }

    @Override
    public void startAlert(Context context) {
        SoundVibrationManager.start(context);
    }

    @Override
    public void stopAlert() {
        SoundVibrationManager.stop();
    }

    @Override
    public Intent createIntentForClass(Context context, Class<?> clazz, int ... flags) {
        return DeviceInfo.buildIntent(context, clazz, flags);
    }

    @Override
    public Intent createPhotoIntent(Context context) {
        // The two false flags and the 720 size are passed unchanged to the photo helper for every
        // medication photo.
        return PhotoIntentHelper.createPhotoIntent(context, false, false, 720);
    }

    @Override
    public void uploadPhoto(ContentResolver resolver, String name, long date, byte[] data) {
        // The image is stored under the "Meds/" prefix followed by the sanitized medication name,
        // with the remaining arguments fixed, including 720 for both sizes.
        MediaStoreHelper.saveImage(resolver, "Meds/" + ImageCodec.sanitizeFileName(name), date, null,
                3, data, 720, 720);
    }

    @Override
    public void uploadToDrive(String photoName, String newName, String name) {
        // The target file name is the sanitized medication name with ".jpg" appended, so it
        // matches the name used when the photo was stored.
        DriveSyncManager.getInstance().renameFile(photoName, newName, ImageCodec.sanitizeFileName(name) + ".jpg");
    }

    @Override
    public String getCameraFolder() {
        return MediaStoreHelper.getCameraFolder();
    }

    @Override
    public void recordHistoryResult(boolean isDone) {
        // A done intake is recorded as answer 3 to question 0 and a missed one as 0, and the
        // result is finished at once.
        IQuestionnaireResult result = new CouchQuestionnaireResult("MEDICATION_HISTORY");

        result.answerQuestion(0, isDone ? 3 : 0);
        result.finish();
    }

    @Override
    public String formatDate(Context context, Calendar calendar) {
        return DisplayUtils.formatDate(context, calendar);
    }

    @Override
    public boolean checkPermission(Activity activity) {
        // The status bar is styled as a side effect, and the returned answer depends only on the
        // launcher check.
        LauncherHelper.applyStandardStatusBar(activity);

        return LauncherHelper.isGlpLauncher();
    }

    @Override
    public boolean isPhotoSupported() {
        // Because this is false, the picture delete, save and move branches in
        // DeleteMedicationsTask and SaveMedicationTask are skipped when this host is in use.
        return false;
    }

    @Override
    public String getResultImageKey() {
        return "result_image_path";
    }
}

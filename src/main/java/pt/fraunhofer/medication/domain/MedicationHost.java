/*
 * Defines what the medication module needs from its hosting app: alerts, intent building, photo
 * capture and storage, Drive renaming, history recording, date formatting and a permission check.
 * MedicationHostImpl implements it, and MedicationRegistry holds the instance in use.
 */
package pt.fraunhofer.medication.domain;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public interface MedicationHost {
    boolean isEnabled();

    void startAlert(Context context);

    void stopAlert();

    Intent createIntentForClass(Context context, Class<?> clazz, int ... flags);

    Intent createPhotoIntent(Context context);

    void uploadPhoto(ContentResolver resolver, String photoPath, long takenDate, byte[] imageBytes);

    void uploadToDrive(String photoName, String newName, String name);

    String getCameraFolder();

    void recordHistoryResult(boolean isDone);

    String formatDate(Context context, Calendar calendar);

    boolean checkPermission(Activity activity);

    /**
     * The delete and save tasks check this before they delete, save or move stored pictures.
     */
    boolean isPhotoSupported();

    String getResultImageKey();
}

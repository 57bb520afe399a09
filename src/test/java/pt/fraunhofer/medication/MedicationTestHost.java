package pt.fraunhofer.medication;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import pt.fraunhofer.agenda.AgendaTestHost;
import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.medication.domain.calendar.CalendarMedicationRepository;

/**
 * The medication module wired as SmartCompanionApplication.initModules wires it, over the agenda
 * test host's calendar. The host keeps MedicationHostImpl's answers without the app's start
 * (ModulesTestHost runs the start itself). It counts sounds and the intake results it is given.
 */
public final class MedicationTestHost implements MedicationHost {

    public AgendaTestHost agenda;
    public int soundStarts;
    public int takenResults;
    public int notTakenResults;

    public static MedicationTestHost start() {
        MedicationTestHost host = new MedicationTestHost();
        host.agenda = AgendaTestHost.start();
        MedicationRegistry.getInstance().initialize(host,
                new CalendarMedicationRepository(RuntimeEnvironment.getApplication(), false));
        return host;
    }

    /** Lets the background tasks finish and their results reach the screen. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Override public boolean isEnabled() { return true; }
    @Override public void startAlert(Context context) { soundStarts++; }
    @Override public void stopAlert() { soundStarts--; }
    @Override public Intent createIntentForClass(Context context, Class<?> clazz, int... flags) {
        Intent intent = new Intent(context, clazz).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        for (int flag : flags) {
            intent.addFlags(flag);
        }
        return intent;
    }
    @Override public Intent createPhotoIntent(Context context) {
        return new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    }
    @Override public void uploadPhoto(ContentResolver resolver, String photoPath, long takenDate, byte[] imageBytes) { }
    @Override public void uploadToDrive(String photoName, String newName, String name) { }
    @Override public String getCameraFolder() { return RuntimeEnvironment.getApplication().getCacheDir().getPath(); }
    @Override public void recordHistoryResult(boolean isDone) {
        if (isDone) {
            takenResults++;
        } else {
            notTakenResults++;
        }
    }
    @Override public String formatDate(Context context, Calendar calendar) {
        return DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
    }
    @Override public boolean checkPermission(Activity activity) { return false; }
    @Override public boolean isPhotoSupported() { return false; }
    @Override public String getResultImageKey() { return "result_image_path"; }
}

package pt.fraunhofer.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pt.fraunhofer.agenda.ModulesTestHost;
import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.ui.notifications.NotificationMedicationActivity;
import pt.fraunhofer.questionnaires.QuestionnaireController;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;

/** The medication module as the app's start wires it: MedicationHostImpl over the calendar repository. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class MedicationModuleTest {

    @After
    public void tearDown() {
        SettingsTestHost.stop();
    }

    @Test
    public void anIntakeTakenAtItsReminderIsRecordedInTheStoreForTheCaregivers() throws Exception {
        ModulesTestHost.start();
        MedicationRepository repository = MedicationRegistry.getInstance().getRepository();
        long intake = (System.currentTimeMillis() / 60000 + 120) * 60000;
        repository.createMedication("Aspirin", "", "FREQ=DAILY", intake, "1 pill");
        EventModelMedication aspirin = repository.getMedicationsBetween(intake - 1000, intake + 1000).get(0);

        NotificationMedicationActivity reminder = Robolectric.buildActivity(NotificationMedicationActivity.class,
                NotificationMedicationActivity.createIntent(RuntimeEnvironment.getApplication(), aspirin.getEventEditId(),
                        intake, "Aspirin", "1 pill")).setup().get();
        assertEquals("Aspirin", ((TextView) reminder.findViewById(R.id.dialogMessage)).getText().toString());
        reminder.onActionButtonClick(reminder.findViewById(R.id.confirmation_button));
        assertTrue(reminder.isFinishing());

        CouchTestHost.waitFor(() -> QuestionnaireController.getInstance().getDataSource()
                .getResultBySubtype("MEDICATION_HISTORY") != null);
        IQuestionnaireResult record = QuestionnaireController.getInstance().getDataSource().getResultBySubtype("MEDICATION_HISTORY");
        assertEquals(3, record.getStatus());
        assertEquals(3, record.getAnswer(0));
    }
}

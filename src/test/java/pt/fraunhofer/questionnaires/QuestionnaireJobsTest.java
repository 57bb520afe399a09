package pt.fraunhofer.questionnaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pt.fraunhofer.agenda.AgendaTestHost;
import pt.fraunhofer.questionnaires.ui.list.QuestionnaireListActivity;
import pt.fraunhofer.questionnaires.ui.questionnaire.QuestionnaireActivity;
import pt.fraunhofer.questionnaires.ui.reminder.NotificationQuestionnaireActivity;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireJobsTest {

    private QuestionnaireTestSource source;

    @Before
    public void setUp() {
        // The reminder screens build their intents through the agenda facade
        AgendaTestHost.start();
        source = QuestionnaireTestSource.start();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The view of the given id on the pager page that carries the given question index as tag. */
    private static View onPage(View root, int id, int question) {
        if (root.getId() == id && Integer.valueOf(question).equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = onPage(((ViewGroup) root).getChildAt(i), id, question);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView list(QuestionnaireListActivity screen) {
        ListView list = screen.findViewById(R.id.questionnaire_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void aQuestionnaireTakenFromTheListIsStoredAsFinished() {
        QuestionnaireListActivity screen = open(QuestionnaireListActivity.class, null);
        ListView cards = list(screen);
        assertEquals(2, cards.getCount());
        assertEquals("Fear of falling", ((TextView) cards.getChildAt(0).findViewById(R.id.main_text)).getText().toString());
        assertEquals(0, source.sounds);

        cards.performItemClick(cards.getChildAt(0), 0, 0);
        QuestionnaireActivity questionnaire = open(QuestionnaireActivity.class, shadowOf(screen).getNextStartedActivity());
        View content = questionnaire.findViewById(android.R.id.content);
        questionnaire.onNextClick(null);
        questionnaire.onNextClick(null);
        for (int question = 0; question < 2; question++) {
            ShadowLooper.idleMainLooper();
            onPage(content, R.id.answer4, question).performClick();
            questionnaire.onNextClick(null);
        }
        ShadowLooper.idleMainLooper();
        questionnaire.onSave(null);
        assertTrue(questionnaire.isFinishing());
        assertEquals(3, source.results.get("FES").status);
        assertEquals("[3, 3]", java.util.Arrays.toString(source.results.get("FES").answers));
    }

    @Test
    public void aQuestionnaireLeftHalfWayIsMarkedAndResumed() {
        QuestionnaireActivity questionnaire = open(QuestionnaireActivity.class,
                QuestionnaireActivity.intentForId(RuntimeEnvironment.getApplication(), "SLEEPING"));
        questionnaire.onNextClick(null);
        questionnaire.onNextClick(null);
        ShadowLooper.idleMainLooper();
        onPage(questionnaire.findViewById(android.R.id.content), R.id.answer2, 0).performClick();
        questionnaire.onBackPressed();
        shadowOf(questionnaire).receiveResult(shadowOf(questionnaire).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        assertTrue(questionnaire.isFinishing());
        assertEquals(1, source.results.get("SLEEPING").status);

        QuestionnaireListActivity screen = open(QuestionnaireListActivity.class, null);
        ListView cards = list(screen);
        assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById(R.id.secondary_text).getVisibility());
        assertEquals(View.INVISIBLE, cards.getChildAt(0).findViewById(R.id.secondary_text).getVisibility());
        assertEquals(1, source.badge);
        cards.performItemClick(cards.getChildAt(1), 1, 1);
        Intent resume = shadowOf(screen).getNextStartedActivity();
        assertEquals(source.results.get("SLEEPING"), resume.getParcelableExtra("QUESTIONNAIRE_RESULT"));
    }

    @Test
    public void theReminderIsPostponedOrAnswered() {
        Intent reminderIntent = NotificationQuestionnaireActivity.createIntent(RuntimeEnvironment.getApplication(), 7, 
                System.currentTimeMillis(), "FES");
        NotificationQuestionnaireActivity reminder = open(NotificationQuestionnaireActivity.class, reminderIntent);
        assertEquals("Fear of falling", ((TextView) reminder.findViewById(R.id.dialogMessage)).getText().toString());
        assertEquals(1, source.sounds);
        reminder.onActionButtonClick(reminder.findViewById(R.id.neutral_button));
        assertEquals(0, source.sounds);
        assertEquals(2, source.results.get("FES").status);
        assertTrue(reminder.isFinishing());
        // Ten minutes later the reminder comes back
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MINUTES);
        assertEquals(NotificationQuestionnaireActivity.class.getName(),
                shadowOf(reminder).getNextStartedActivity().getComponent().getClassName());

        reminder = open(NotificationQuestionnaireActivity.class, reminderIntent);
        reminder.onActionButtonClick(reminder.findViewById(R.id.confirmation_button));
        Intent answer = shadowOf(reminder).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("FES", answer.getStringExtra("QUESTIONNAIRE_ID"));
    }
}

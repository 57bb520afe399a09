package pt.fraunhofer.homesmartcompanion.couch;

import static org.junit.Assert.assertEquals;
import static pt.fraunhofer.homesmartcompanion.couch.CouchTestHost.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.questionnaires.QuestionnaireRepository;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;

/**
 * Questionnaire definitions seeded into the database, and the results and scores kept there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class QuestionnaireStoreTest {

    private QuestionnaireRepository repository;

    @Before
    public void setUp() {
        CouchTestHost.prepareDevice();
        CouchManager.getInstance().start();
        repository = new QuestionnaireRepository(CouchManager.getInstance().getConnection());
    }

    @After
    public void tearDown() {
        CouchManager.getInstance().stop();
    }

    @Test
    public void seededQuestionnairesAreAnsweredAndScored() throws Exception {
        repository.loadQuestionnaires(RuntimeEnvironment.getApplication(), Arrays.asList("FES", "SLEEPING", "UNKNOWN"));
        assertEquals(2, repository.getQuestionnaires().size());
        IQuestionnaire fes = repository.getQuestionnaire("FES");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fallrisk_title), fes.getTitle());
        assertEquals(10, fes.getNumQuestions());

        IQuestionnaireResult result = repository.getResult(fes);
        result.answerQuestion(0, 2);
        result.answerQuestion(1, 4);
        result.finish();

        waitFor(() -> repository.getScore("FES") == 3.0f);
        assertEquals(-1.0f, repository.getScore("SLEEPING"), 0f);
    }
}

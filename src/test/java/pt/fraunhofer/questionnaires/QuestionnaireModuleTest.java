package pt.fraunhofer.questionnaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import pt.fraunhofer.agenda.ModulesTestHost;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.mover.adapters.AppFeatures;
import pt.fraunhofer.questionnaires.domain.QuestionnaireDataSource;
import pt.fraunhofer.questionnaires.ui.list.QuestionnaireListActivity;
import pt.fraunhofer.questionnaires.ui.questionnaire.QuestionnaireActivity;

/** The questionnaire module as the app's start wires it: the couch store, QuestionnaireFacade, QuestionnaireNotifier. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class QuestionnaireModuleTest {

    @After
    public void tearDown() {
        SettingsTestHost.stop();
    }

    @Test
    public void aQuestionnaireLeftHalfWayIsStoredAndMarksTheLauncherButton() throws Exception {
        ModulesTestHost.start();
        Context app = RuntimeEnvironment.getApplication();
        AppFacade questionnaires = SmartCompanionApplication.getAppsHolder().findApp(AppIds.QUESTIONNAIRES, false);
        LauncherButtonsManager.getInstance().setButtons(new ArrayList<>(Collections.singletonList(questionnaires)));
        QuestionnaireListActivity screen = Robolectric.buildActivity(QuestionnaireListActivity.class,
                questionnaires.createButton(app).createIntent(app)).setup().get();
        ListView cards = screen.findViewById(R.id.questionnaire_list);
        CouchTestHost.waitFor(() -> cards.getCount() > 0);
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 1600);
        int fes = 0;
        while (!app.getString(R.string.fallrisk_title).equals(
                ((TextView) cards.getChildAt(fes).findViewById(R.id.main_text)).getText().toString())) {
            fes++;
        }

        cards.performItemClick(cards.getChildAt(fes), fes, fes);
        QuestionnaireActivity questionnaire = Robolectric.buildActivity(QuestionnaireActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        questionnaire.onNextClick(null);
        questionnaire.onNextClick(null);
        CouchTestHost.idle();
        find(questionnaire.findViewById(android.R.id.content), R.id.answer2).performClick();
        questionnaire.onBackPressed();
        shadowOf(questionnaire).receiveResult(shadowOf(questionnaire).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        assertTrue(questionnaire.isFinishing());
        QuestionnaireDataSource store = QuestionnaireController.getInstance().getDataSource();
        CouchTestHost.waitFor(() -> store.getResultBySubtype("FES") != null);
        assertEquals(1, store.getResultBySubtype("FES").getStatus());
        assertEquals(1, store.getResultBySubtype("FES").getAnswer(0));
        assertTrue(LauncherButtonsManager.getInstance().getButtons().get(0).hasNotification());
        // The fall risk (through the features MoverManager gives Mover) reads the FES mean answer,
        // 1 of 3, on its 10-point scale
        assertEquals(10 - 10 / 3f, new AppFeatures().createActivityDefaults().getScore(), 0.001f);
    }

    /** The first view of the given id that is shown. */
    private static View find(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

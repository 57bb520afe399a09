/*
 * Screen that lists questionnaires and leaves loading and selection logic to
 * QuestionnaireListPresenter. The layout is built once in onCreate, while onStart makes a fresh
 * presenter over the controller's data source and starts loading, and onStop cancels its
 * background work. The presenter calls back to show the spinner, show the list, fill in result
 * markers and open the chosen questionnaire or its result.
 */
package pt.fraunhofer.questionnaires.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pt.fraunhofer.questionnaires.R;
import pt.fraunhofer.questionnaires.QuestionnaireController;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;
import pt.fraunhofer.questionnaires.ui.questionnaire.QuestionnaireActivity;

/**
 * Display questionnaires into a list
 */
public class QuestionnaireListActivity extends FragmentActivity implements QuestionnaireListView {

    private ListView listView;
    private QuestionnaireListPresenter presenter;
    private QuestionnaireListAdapter adapter;
    private View loadingSpinner;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
    }

    private void initLayout() {
        setContentView(R.layout.questionnaire_list_activity);
        // The status bar comes from the host through the controller's facade, so the controller
        // must have been initialized before this screen is created.
        QuestionnaireController.getInstance().getFacade().applyStatusBar(this);

        listView = (ListView) findViewById(R.id.questionnaire_list);
        loadingSpinner = findViewById(R.id.loading_spinner);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row position is passed on unchanged; the presenter maps it to its
                // questionnaire and result lists by index.
                presenter.onQuestionnaireSelected(position);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new presenter is made on every start, so results loaded during an earlier start are
        // not reused.
        presenter = new QuestionnaireListPresenter(this,
                QuestionnaireController.getInstance().getDataSource());
        presenter.startLoading(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels both loading tasks so none of their results are delivered after the screen
        // stops.
        presenter.cancelAll();
    }

    @Override
    public void showQuestionnaires(List<? extends IQuestionnaire> questionnaires,
            List<IQuestionnaireResult> results) {
        loadingSpinner.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // A new adapter is made for each load; results are attached to it later through
        // updateResults.
        adapter = new QuestionnaireListAdapter(this, questionnaires);
        listView.setAdapter(adapter);
    }

    @Override
    public void openQuestionnaire(IQuestionnaire questionnaire) {
        Intent intent = QuestionnaireActivity.intentFor(this, questionnaire);
        startActivity(intent);
     }

    @Override
    public void openResult(IQuestionnaire questionnaire, IQuestionnaireResult result) {
        Intent intent = QuestionnaireActivity.intentForResult(this, questionnaire, result);
        startActivity(intent);
    }

    @Override
    public void updateResults(List<IQuestionnaireResult> results, int completed) {
        // Results reach the adapter only when at least one is counted as completed; with 0 the
        // rows keep their previous status markers.
        if (completed > 0) {
            adapter.setResults(results);
            adapter.notifyDataSetChanged();
        }
        // The launcher badge is updated with the count in every case, including 0, which clears
        // its notifications.
        QuestionnaireController.getInstance().getView().updateBadge(completed);
    }

    @Override
    public void showLoading() {
        loadingSpinner.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

}

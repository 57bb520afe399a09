/*
 * Hosts a questionnaire screen: it reads the launch intent, builds a QuestionnairePresenter for
 * one of three cases, and from then on acts as the presenter's view. User input from the header
 * action, next, previous, save and back is passed to the presenter together with the pager's
 * current page. The presenter calls back through QuestionnaireView to move pages, tint the
 * progress bar and close the screen. Leaving can be confirmed through a dialog activity, whose OK
 * result is passed to presenter.onBackPressed. The static intent builders write the extras that
 * createPresenter reads.
 */
package pt.fraunhofer.questionnaires.ui.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import pt.fraunhofer.questionnaires.R;
import pt.fraunhofer.questionnaires.QuestionnaireController;
import pt.fraunhofer.questionnaires.domain.IQuestion;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.NonSwipeableViewPager;

/**
 * This class and its dependencies (java and xml files) represents the SDK client
 * implementation to collect data (answers) from a questionnaire and show the user
 * his score.
 *
 * Questionnaire = group of Questions
 * Question = one question with multiple choices
 *
 * Main components:
 *
 *  * {@link QuestionnaireActivity}: The "hosting" container presenting the questions and the score.
 *  * {@link QuestionnairePresenter}: Creates/fetches the data and communicates with the system.
 *  * {@link QuestionPageFragment}: Represents a question with title and choices.
 *  * {@link ScorePageFragment}: Represents the score.
 *  * {@link QolIntroFragment}: Represents the introduction to the score fragment.
 *  * {@link QolAnswersIntroFragment}: Represents the introduction to the set of questions
 *
 */
public class QuestionnaireActivity extends FragmentActivity implements QuestionnaireView {

    // ---------------------------------- Attributes ----------------------------------------------

    private NonSwipeableViewPager viewPager;
    /**
     * Holds one ImageView per question, added in question order by createIndicators, so child
     * index i is the indicator for question i.
     */
    private FrameLayout indicatorContainer;
    private ActivityHeader header;
    /**
     * Assigned at the end of onCreate; the click listeners read it only when they are invoked, so
     * they always see the assigned presenter.
     */
    private QuestionnairePresenter presenter;

    // ---------------------------------- Life cycle ----------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_activity);

        // These views and the pager must exist before createPresenter runs, because the presenter
        // factories already call setAdapter, showPage and the indicator methods on this activity.
        indicatorContainer = (FrameLayout) findViewById(R.id.indicator);
        header = (ActivityHeader) findViewById(R.id.activity_header);

        // Opens the questionnaire's reminder settings
        header.showActionButton(
                QuestionnaireController.getInstance().getFacade().getIconResource(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onReminderClicked();
                    }
                });

        // Slides 1..N, pages, questions (see below)
        viewPager = (NonSwipeableViewPager) findViewById(R.id.view_pager);

        QuestionnaireController.getInstance().getFacade().applyStatusBar(this);

        presenter = createPresenter();
    }

    /**
     * Creates the presenter. Different use cases are possible to create the presenter (one of them will be used):
     *
     * 1) The presenter is created for ID.
     *
     * 2) A questionnaire to take.
     *
     * 3) A questionnaire together with a previous result of it.
     */
    private QuestionnairePresenter createPresenter() {
        // An ID extra takes precedence: when it is present, the questionnaire and result extras
        // are ignored and the presenter loads the questionnaire itself in the background.
        String questionnaireId = getIntent().getStringExtra("QUESTIONNAIRE_ID");

        if (questionnaireId != null) {
            // The argument order differs here: createForId takes the facade before the view, while
            // the other two factories take the view first; the facade is passed where a
            // QuestionnaireService is expected.
            return QuestionnairePresenter.createForId(
                    QuestionnaireController.getInstance().getDataSource(),
                    QuestionnaireController.getInstance().getFacade(),
                    this,
                    getSupportFragmentManager(),
                    questionnaireId);
        } else {
            // Without an ID the QUESTIONNAIRE extra is required, since it is dereferenced just
            // below; the result extra is optional.
            IQuestionnaire questionnaire = getIntent().getParcelableExtra("QUESTIONNAIRE");
            IQuestionnaireResult result = getIntent().getParcelableExtra("QUESTIONNAIRE_RESULT");

            // The icon and question images are loaded on the UI thread before any page fragment is
            // built from this questionnaire.
            questionnaire.loadIcon(this);
            for (IQuestion question : questionnaire.getQuestions()) {
                question.loadImage(this);
            }

            // No previous result means a fresh run; with a result, the presenter replays its
            // answers and opens on the first unanswered question.
            if (result == null) {
                return QuestionnairePresenter.createForQuestionnaire(
                        QuestionnaireController.getInstance().getDataSource(),
                        this,
                        QuestionnaireController.getInstance().getFacade(),
                        getSupportFragmentManager(),
                        questionnaire);
            } else {
                return QuestionnairePresenter.createForResult(
                        QuestionnaireController.getInstance().getDataSource(),
                        this,
                        QuestionnaireController.getInstance().getFacade(),
                        getSupportFragmentManager(),
                        questionnaire,
                        result);
            }
        }
    }

    // ---------------------------------- Questionnaire view implementation -----------------------

    @Override
    public void showTitle(String title) {
        ActivityHeader header = (ActivityHeader) findViewById(R.id.activity_header);
        header.setTitle(title);
    }

    @Override
    public void showQuestionnaireNotFound() {
        // The activity closes right away; the long toast is still shown after finish because
        // toasts are not tied to the activity's window.
        Toast.makeText(this, "Ups, error questionnaire not found", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    /**
     * The View parameter fits the signature Android requires for click handlers named in layout
     * XML; the same holds for the other click methods below.
     */
    public void onSave(View view) {
        presenter.onSave();
    }

    public void onNextClick(View view ) {
        // Passes the page being left; the presenter moves the pager to index + 1 and updates the
        // indicators.
        presenter.onPageSelected(viewPager.getCurrentItem());
    }

    public void onPreviousClick(View view ) {
        presenter.onPreviousPage(viewPager.getCurrentItem());
    }

    @Override
    public void showPage(int index) {
        // Smooth-scrolls to the given page; the presenter decides every target index.
        viewPager.setCurrentItem(index, true);
    }

    public void onBackButtonClick(View view ) {
        // The on-screen back button and the system back key both go through refreshNavigation.
        presenter.refreshNavigation(viewPager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        // Super is not called here: the presenter either shows the exit dialog or calls goBack,
        // which performs the default back handling.
        presenter.refreshNavigation(viewPager.getCurrentItem());
    }

    @Override
    public void goBack() {
        // Calls super directly, because this class's own onBackPressed would route back into the
        // presenter.
        super.onBackPressed();
    }

    @Override
    public void showExitDialog() {
        Intent question = new Intent(this, QuestionDialogActivity.class);
        question.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, R.string.exit_questionnaire);
        question.putExtra(QuestionDialogActivity.EXTRA_TYPE_KEY, 1);
        // The dialog is the only activity this class starts for a result, which is why
        // onActivityResult does not check the request code.
        startActivityForResult(question, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK means the user confirmed leaving; the presenter then quits the result if
        // needed and finishes. Any other result keeps the user on the current page.
        if (resultCode == RESULT_OK)
            presenter.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void createIndicators(int numQuestions) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float scale = metrics.density;
        int space = 1;
        // Screen width in dp; for example, 1080 px at density 3.0 gives 360 dp.
        int width = Math.round(metrics.widthPixels / scale);
        // Each bar gets an equal share minus a 1 dp gap: with 360 dp and 10 questions, (360 - 10)
        // / 10 = 35 dp. Integer division leaves any remainder as empty space at the right end.
        // numQuestions must be above zero, which setupView ensures.
        int indicatorWidth = ( width - ( numQuestions * space ) ) / numQuestions;
        int currentX = 0;
        ImageView indicator;

        for ( int i = 0; i < numQuestions; i++ ) {
            indicator = new ImageView(getApplicationContext());
            indicator.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.indicator));
            // The bar width and the fixed 10 dp height are converted back to pixels for the layout
            // params.
            indicator.setLayoutParams(new FrameLayout.LayoutParams(AndroidUtils.dpToPx(scale, indicatorWidth), AndroidUtils.dpToPx(scale, 10f), Gravity.CENTER_VERTICAL));
            // Bars are placed by absolute x offsets inside the FrameLayout, and each step is the
            // bar width plus the gap, 36 dp in the example above.
            indicator.setX(currentX);
            currentX += AndroidUtils.dpToPx(scale, indicatorWidth + space);
            indicatorContainer.addView(indicator);
        }
    }

    @Override
    public void showIndicators() {
        indicatorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideIndicators() {
        indicatorContainer.setVisibility(View.GONE);
    }

    @Override
    public void showReminderButton() {
        header.setSearchAction(true);
    }

    @Override
    public void hideReminderButton() {
        header.setSearchAction(false);
    }

    @Override
    public void openReminderSettings(String questionnaireId) {
        Intent intent = QuestionnaireController.getInstance().getFacade().createRecurrenceSettingsIntent(this, questionnaireId);
        startActivity(intent);
    }

    @Override
    public void loadQuestionnaire(IQuestionnaire questionnaire) {
        questionnaire.loadIcon(this);
        for (IQuestion question : questionnaire.getQuestions()) {
            question.loadImage(this);
        }
    }

    @Override
    public void notifyFinished() {
        QuestionnaireController.getInstance().getView().launchApp();
    }

    @Override
    public void setIndicatorState(int index, int answer) {
        // -1 marks an unanswered question: the tint is removed instead of being set to the primary
        // color.
        if (answer == -1)
            clearIndicatorColor(index);
        else
            setIndicatorColor(index, ContextCompat.getColor(this, R.color.primary_color));
    }

    @Override
    public void resetIndicator(int index) {
        // The neutral tint marks the question whose page is now shown.
        setIndicatorColor(index, ContextCompat.getColor(this, R.color.list_header_item_color));
    }

    private void setIndicatorColor(int index, int color) {
        // A drawable is fetched on each call and tinted with SRC_ATOP, which recolors the shape
        // while keeping its transparent areas.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.indicator);
        if (drawable != null)
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        ((ImageView) indicatorContainer.getChildAt(index)).setImageDrawable(drawable);
    }

    /**
     * Removes the tint from whatever drawable the indicator currently shows.
     */
    private void clearIndicatorColor(int index) {
        ((ImageView) indicatorContainer.getChildAt(index)).getDrawable().clearColorFilter();
    }

    public QuestionnairePresenter getPresenter() {
        return presenter;
    }

// ---------------------------------- Utils ---------------------------------------------------

    public static Intent intentForId(Context context, String questionnaireId) {
        // This key is the one createPresenter checks first, so this intent always takes the
        // load-by-ID path.
        Intent i = new Intent(context, QuestionnaireActivity.class);
        i.putExtra("QUESTIONNAIRE_ID", questionnaireId);
        return i;
    }

    public static Intent intentFor(Context context, IQuestionnaire questionnaire) {
        Intent i = new Intent(context, QuestionnaireActivity.class);
        // Without a result extra, createPresenter starts a fresh run of this questionnaire.
        i.putExtra("QUESTIONNAIRE", questionnaire);
        return i;
    }

    public static Intent intentForResult(Context context, IQuestionnaire questionnaire, IQuestionnaireResult result) {
        Intent i = new Intent(context, QuestionnaireActivity.class);
        i.putExtra("QUESTIONNAIRE", questionnaire);
        // With both extras, the presenter restores the previous answers and resumes at the first
        // unanswered question.
        i.putExtra("QUESTIONNAIRE_RESULT", result);
        return i;
    }
}

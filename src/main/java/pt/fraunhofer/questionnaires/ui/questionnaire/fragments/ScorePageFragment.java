/*
 * Shows the end screen of a questionnaire and switches it between result, loading, retry and
 * unavailable states. The subtype stored by the factory picks the end image when the view is
 * created, and for RRD it also relabels the exit button. Later calls from the owner update the
 * same views. showLoading hides the image and exit button behind a spinner, and showScore,
 * showRetry or showScoreNotPossible bring them back with matching text.
 */
package pt.fraunhofer.questionnaires.ui.questionnaire.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pt.fraunhofer.questionnaires.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class ScorePageFragment extends Fragment {
    private static final String TAG = ScorePageFragment.class.getSimpleName();

    /**
     * These view fields are bound in onCreateView. The show methods other than showResult use them
     * without a null check, so they need the view to exist.
     */
    private ImageView scoreImage;
    private TextView feedbackText;
    private View loadingSpinner;
    private String subtype;
    private FlatButton exitButton;

    public static ScorePageFragment newInstance(String subtype) {
        ScorePageFragment fragment = new ScorePageFragment();
        Bundle args = new Bundle(1);
        args.putString("SUBTYPE", subtype);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.questionnaire_score, container, false);
        scoreImage = root.findViewById(R.id.score_image);
        feedbackText = root.findViewById(R.id.feedback);
        loadingSpinner = root.findViewById(R.id.loading_spinner);
        exitButton = root.findViewById(R.id.exit);

        applySubtype(getArguments());
        return root;
    }

    private void applySubtype(Bundle args) {
        int drawable;

        if (args != null) {
            subtype = args.getString("SUBTYPE");
            AppLog.logDebug(subtype);

            switch (subtype) {
                case "ACTIVITY":
                    drawable = R.drawable.ic_questionnaire_end_activity;
                    break;
                case "EATING":
                    drawable = R.drawable.ic_questionnaire_end_eating;

                    break;
                case "SLEEPING":
                    drawable = R.drawable.ic_questionnaire_end_sleeping;
                    break;
                // With no break, RRD changes the exit button to the result label and arrow icon,
                // then takes the default end image.
                case "RRD": // falls through to the default image
                    exitButton.setText(R.string.get_result);
                    exitButton.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_right));
                default:
                    drawable = R.drawable.ic_questionnaire_end_default;
            }

            scoreImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawable));
        }
    }

    /**
     * Does nothing before the view exists or for the RRD subtype. Otherwise the score string goes
     * into the result line and the answer, 0 to 3, picks a face image. For example, showResult(1,
     * "7") formats "7" into the line and shows the not-well face, while an out-of-range answer
     * logs a warning and shows the very-good face.
     */
    public void showResult(int answer, String score) {

        if (scoreImage == null) {
            AppLog.logErrorWithTag(TAG, "Fragment not created and calling updateLayout()");
            return;
        }

        Drawable drawable;

        if (subtype.equals("RRD")) {
            return;
        }

        // Set screen score text
        feedbackText.setText(getString(R.string.result_end_line, score));


        switch (answer) {
            case 0:
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.answer_very_bad);
                break;
            case 1:
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.answer_not_well);
                break;
            case 2:
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.answer_neutral);
                break;
            case 3:
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.answer_very_good);
                break;
            default:
                AppLog.logWarnWithTag(TAG, "updateLayout: Unexpected answer: " + answer);
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.answer_very_good);
        }

        scoreImage.setImageDrawable(drawable);
    }

    /**
     * Touches views directly, so this method and showRetry must be called on the main thread.
     */
    public void showLoading() {
        loadingSpinner.setVisibility(View.VISIBLE);
        scoreImage.setVisibility(View.GONE);
        feedbackText.setText(R.string.loading);
        exitButton.setVisibility(View.GONE);
    }

    /**
     * Posted to the UI thread, so it can be called from a background thread. The integer score is
     * formatted into the same result line that showResult uses.
     */
    public void showScore(final int score) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingSpinner.setVisibility(View.GONE);
                scoreImage.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                exitButton.setText(R.string.option_done);
                feedbackText.setText(getString(R.string.result_end_line, score));
            }
        });
    }

    /**
     * Restores the image and exit button after showLoading, and turns the button into a retry
     * action with a timeout message.
     */
    public void showRetry() {
        loadingSpinner.setVisibility(View.GONE);
        scoreImage.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setText(R.string.dialog_retry);
        feedbackText.setText(getString(R.string.timeout_message));
    }

    /**
     * Like showScore, this runs on the UI thread and ends with the button labelled done, but it
     * shows a message instead of a score.
     */
    public void showScoreNotPossible() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingSpinner.setVisibility(View.GONE);
                scoreImage.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                exitButton.setText(R.string.option_done);
                feedbackText.setText(R.string.score_not_possible);
            }
        });
    }
}

/*
 * Builds the introduction screen of a questionnaire: a description, an optional previous result
 * and an optional next-step control. The three factories store different subsets of argument keys,
 * and onCreateView reads every key anyway, relying on Bundle defaults for the absent ones. A
 * non-empty ANSWER shows the last result as text plus icon through showLastScore. A positive SCORE
 * shows the number alone, and HAS_NEXT decides whether the next-step control stays visible.
 */
package pt.fraunhofer.questionnaires.ui.questionnaire.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pt.fraunhofer.questionnaires.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class QolIntroFragment extends Fragment {
    private static final String TAG = QolIntroFragment.class.getSimpleName();

    /**
     * These three view references are bound only when a last answer is present. showLastScore uses
     * them, so it must not run before they are set.
     */
    private TextView lastScoreText;
    private ImageView scoreIcon;
    private View lastScoreLayout;


    public static QolIntroFragment newInstance(String text, boolean hasNextOption) {
        QolIntroFragment fragment = new QolIntroFragment();
        Bundle args = new Bundle(2);
        args.putString("DESCRIPTION", text);
        args.putBoolean("HAS_NEXT", hasNextOption);
        fragment.setArguments(args);

        return fragment;
    }

    public static QolIntroFragment newInstance(String text, String lastScore, int icon, boolean hasNextOption) {
        QolIntroFragment fragment = new QolIntroFragment();
        Bundle args = new Bundle(4);
        args.putString("DESCRIPTION", text);
        args.putString("ANSWER", lastScore);
        args.putInt("ICON", icon);
        args.putBoolean("HAS_NEXT", hasNextOption);
        fragment.setArguments(args);

        return fragment;
    }

    public static QolIntroFragment newInstance(String text, float score, boolean hasNextOption) {
        QolIntroFragment fragment = new QolIntroFragment();
        Bundle args = new Bundle(3);
        args.putString("DESCRIPTION", text);
        args.putFloat("SCORE", score);
        args.putBoolean("HAS_NEXT", hasNextOption);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.questionnaire_intro, container, false);

        // These starting values only matter when there are no arguments. Otherwise a missing key
        // yields null for strings, 0 for ICON and SCORE, and false for HAS_NEXT, so a fragment
        // built without a score never passes the score > 0 check.
        String text = "";
        String lastScore = "";
        int icon = -1;
        float score = -1f;
        boolean hasNextOption = false;

        if (getArguments() != null) {
            text = getArguments().getString("DESCRIPTION");
            lastScore = getArguments().getString("ANSWER");
            icon = getArguments().getInt("ICON");
            score = getArguments().getFloat("SCORE");
            hasNextOption = getArguments().getBoolean("HAS_NEXT");
        }

        TextView intro = root.findViewById(R.id.intro);
        intro.setText(text);

        if (!TextUtils.isEmpty(lastScore)) {

            lastScoreText = root.findViewById(R.id.last_score);
            scoreIcon = (ImageView) root.findViewById(R.id.scoreIcon);
            lastScoreLayout = root.findViewById(R.id.last_score_layout);
            showLastScore(lastScore, icon);
        }

        AppLog.logDebugWithTag(TAG, "onCreateView: score: " + score);

        // A score of zero or below, including the absent-key default, shows nothing here.
        // Otherwise the float is printed as is, so 3.5f becomes "3.5", and the icon is hidden
        // because no icon comes with a score.
        if (score > 0) {
            lastScoreText = root.findViewById(R.id.last_score);
            root.findViewById(R.id.last_score_layout).setVisibility(View.VISIBLE);
            root.findViewById(R.id.scoreIcon).setVisibility(View.GONE);
            lastScoreText.setText(String.valueOf(score));
        }

        if (!hasNextOption) {
            root.findViewById(R.id.next_step_option).setVisibility(View.GONE);
        }

        return root;
    }

    private void showLastScore(String lastScore, int iconId) {
        lastScoreLayout.setVisibility(View.VISIBLE);
        scoreIcon.setImageResource(iconId);
        lastScoreText.setText(lastScore);
    }
}

/*
 * Shows a legend of four answer choices, each a label paired with an icon. The static factory
 * stores a string array and an array of drawable ids in the fragment arguments. onCreateView reads
 * them back and writes entries 0 to 3, in order, into the slots with ids bad, not well, somewhat
 * and good.
 */
package pt.fraunhofer.questionnaires.ui.questionnaire.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pt.fraunhofer.questionnaires.R;


public class QolAnswersIntroFragment extends Fragment {
    public static QolAnswersIntroFragment newInstance(String[] answers, int[] icons) {
        QolAnswersIntroFragment fragment = new QolAnswersIntroFragment();
        Bundle args = new Bundle(1);
        args.putStringArray("ANSWERS", answers);
        args.putIntArray("ANSWERS_ICONS_IDS", icons);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.questionnaire_answers_intro, container, false);
        // Without arguments the inflated layout is returned with its own content unchanged.
        if (getArguments() == null) {
            return root;
        }

        String[] answers = getArguments().getStringArray("ANSWERS");
        int[] icons = getArguments().getIntArray("ANSWERS_ICONS_IDS");

        // Positions 0 to 3 are read directly, so a non-empty array is expected to hold at least
        // four labels. A null or empty array leaves the layout text in place.
        if (answers != null && answers.length > 0) {
            TextView badTextView = root.findViewById(R.id.bad_text);
            badTextView.setText(answers[0]);

            TextView notWellTextView = root.findViewById(R.id.not_well_text);
            notWellTextView.setText(answers[1]);

            TextView somewhatTextView = root.findViewById(R.id.somewhat_text);
            somewhatTextView.setText(answers[2]);

            TextView goodTextView = root.findViewById(R.id.good_text);
            goodTextView.setText(answers[3]);
        }

        // Each entry is a drawable resource id resolved against the current context. The same
        // four-entry expectation applies, and a null or empty array keeps the layout's images.
        if (icons != null && icons.length > 0) {
            ImageView badImageView = root.findViewById(R.id.bad_image);
            badImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), icons[0]));

            ImageView notWellImageView = root.findViewById(R.id.not_well_image);
            notWellImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), icons[1]));

            ImageView somewhatImageView = root.findViewById(R.id.somewhat_image);
            somewhatImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), icons[2]));

            ImageView goodImageView = root.findViewById(R.id.good_image);
            goodImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), icons[3]));
        }

        return root;
    }
}

/*
 * Shows one questionnaire question with four selectable answer faces and reports the choice to the
 * hosting activity's presenter. The factory turns the stored answer number into the id of its face
 * view, and readArguments turns that id back into the view to mark as selected, so a rebuilt page
 * shows its earlier choice. Clicks go through answerClickListener, which calls showAnswer with
 * notification on, while restoring a selection calls it with notification off.
 */
package pt.fraunhofer.questionnaires.ui.questionnaire.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pt.fraunhofer.questionnaires.R;
import pt.fraunhofer.questionnaires.domain.IQuestion;
import pt.fraunhofer.questionnaires.ui.questionnaire.QuestionnaireActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class QuestionPageFragment extends Fragment {

    private TextView selectedText;
    private View selectedView;
    private String questionText;
    private String questionnaireType;
    private int index;
    private int drawableId;

    private AnswerListener listener;
    private String[] answers;

    public static QuestionPageFragment newInstance(String type, IQuestion question, int selectedAnswer, int index, String[] answers) {
        QuestionPageFragment fragment = new QuestionPageFragment();
        Bundle args = new Bundle(5);
        args.putString("QUESTIONNAIRE_TYPE", type);
        args.putString("QUESTION", question.getText());
        args.putInt("DRAWABLE_ID", question.getType());
        // Stores a view id, not the answer number: 0 to 3 become answer1 to answer4, and any other
        // value becomes -1, meaning nothing selected.
        args.putInt("SELECTED_SMILE", smileToViewId(selectedAnswer));
        args.putInt("INDEX", index);
        args.putStringArray("ANSWERS", answers);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof QuestionnaireActivity) {
            // The activity's presenter receives every answer, and attaching to any other context
            // fails at once.
            listener = ((QuestionnaireActivity) context).getPresenter();
        } else {
            throw new ClassCastException(context.toString()
                    + " this fragment is restricted to be used by the QuestionnaireActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.questionnaire_page, container, false);
        readArguments(root);

        TextView textView = root.findViewById(R.id.text_display);
        textView.setText(questionText);

        // DRAWABLE_ID carries the question's type value and is used as a drawable id. Zero, which
        // is also the Bundle default, leaves the layout image.
        if (drawableId > 0) {
            ImageView imageView = root.findViewById(R.id.question_image);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableId));
        }

        selectedText = root.findViewById(R.id.selected_text);
        View smile4 = root.findViewById(R.id.answer4);
        smile4.setOnClickListener(answerClickListener);
        View smile3 = root.findViewById(R.id.answer3);
        smile3.setOnClickListener(answerClickListener);
        View smile2 = root.findViewById(R.id.answer2);
        smile2.setOnClickListener(answerClickListener);
        View smile1 = root.findViewById(R.id.answer1);
        smile1.setOnClickListener(answerClickListener);
        View leftArrow = root.findViewById(R.id.btn_previous_arrow);
        View rightArrow = root.findViewById(R.id.btn_next_arrow);

        // The first page has no previous step. INVISIBLE rather than GONE keeps the arrow's space,
        // so the layout does not shift.
        if (index == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        }
        // Restores the selection without notifying, so rebuilding the page does not report the
        // answer again.
        if (selectedView != null) {
            showAnswer(viewIdToSmile(selectedView.getId()), false);
            selectedView.setSelected(true);
        }

        // Every control carries the page index as its tag, so code reading the tag can tell which
        // page a view belongs to.
        smile4.setTag(index);
        smile3.setTag(index);
        smile2.setTag(index);
        smile1.setTag(index);
        leftArrow.setTag(index);
        rightArrow.setTag(index);
        selectedText.setTag(index);


        return root;
    }

    // Maps an answer index to the view id of its smile, or -1 when there is none
    private static int smileToViewId(int answer) {
        switch (answer) {
            case 0:
                return R.id.answer1;
            case 1:
                return R.id.answer2;
            case 2:
                return R.id.answer3;
            case 3:
                return R.id.answer4;
        }
        return -1;
    }

    /**
     * Writes the label for answer 0 to 3 into selectedText; any other value only logs a warning.
     * The listener hears about the answer only when notify is true.
     */
    private void showAnswer(int selectedAnswer, boolean notify) {
        switch (selectedAnswer) {
            case 0:
                selectedText.setText(answers[0]);
                break;
            case 1:
                selectedText.setText(answers[1]);
                break;
            case 2:
                selectedText.setText(answers[2]);
                break;
            case 3:
                selectedText.setText(answers[3]);
                break;
            default:
                AppLog.logWarn("Not expected");
        }

        if (notify)
            listener.onAnswerSelected(index, selectedAnswer);
    }

    /**
     * Also resolves the selected view inside the new root. A selectedView kept from an earlier
     * view of this fragment wins over the stored argument, and its id is looked up again so the
     * reference points at the freshly inflated view.
     */
    private void readArguments(ViewGroup root) {

        Bundle args = getArguments();
        if (args != null) {
            questionnaireType = args.getString("QUESTIONNAIRE_TYPE");
            questionText = args.getString("QUESTION");
            drawableId = args.getInt("DRAWABLE_ID");

            index = args.getInt("INDEX");
            answers = args.getStringArray("ANSWERS");

            int selectedAnswer = selectedView != null ? selectedView.getId() : args.getInt("SELECTED_SMILE");

            if (selectedAnswer != -1) {
                selectedView = root.findViewById(selectedAnswer);
            }

            // For the RRD type, the first face shows a different selector image.
            if (questionnaireType.equals("RRD")) {
                ImageView blackFaceImage = root.findViewById(R.id.answer1);
                blackFaceImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.answer_unknown_selector));
            }
        }
    }

    /**
     * Inverse of smileToViewId. Any id other than answer2 to answer4 maps to answer 0.
     */
    private static int viewIdToSmile(int id) {
        if (id == R.id.answer4) {
            return 3;
        } else if (id == R.id.answer3) {
            return 2;
        } else if (id == R.id.answer2) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Marks the clicked smile as selected and reports the chosen answer.
     */
    private final View.OnClickListener answerClickListener = new View.OnClickListener() {
        // Only one face stays selected: the previous one is cleared before the clicked one is
        // marked and remembered. The id is mapped as in viewIdToSmile, so a click on answer3
        // reports 2, and answer1 reports 0.
        @Override
        public void onClick(View v) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            v.setSelected(true);
            selectedView = v;
            int selectedAnswer = 0;
            int id = v.getId();
            if (id == R.id.answer4) {
                selectedAnswer = 3;
            } else if (id == R.id.answer3) {
                selectedAnswer = 2;
            } else if (id == R.id.answer2) {
                selectedAnswer = 1;
            }

            showAnswer(selectedAnswer, true);
        }
    };

    /**
     * Receives the page index and the answer number, from 0 to 3, whenever the user picks a face.
     */
    public interface AnswerListener {
        void onAnswerSelected(int pageIndex, int selectedAnswer);
    }

}

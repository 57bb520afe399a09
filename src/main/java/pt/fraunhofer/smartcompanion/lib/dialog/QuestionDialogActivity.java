package pt.fraunhofer.smartcompanion.lib.dialog;

import android.os.Bundle;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

/**
 * Yes/no dialog. The first answer returns RESULT_OK, the second returns 10. EXTRA_TYPE picks the
 * pair: 1 yes/no for a destructive action, 5 save/discard, 6 try again/continue, else yes/no.
 */
public class QuestionDialogActivity extends DialogActivity {

	private static final String TAG = QuestionDialogActivity.class.getSimpleName();

	public static final String EXTRA_TYPE = TAG + ".type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		switch (getIntent().getIntExtra(EXTRA_TYPE, 0)) {
			case 1:
				addButtonRes(2, R.string.yes, R.drawable.ic_delete);
				addButtonRes(0, R.string.no, R.drawable.ic_cross);
				break;
			case 5:
				addButtonRes(1, R.string.question_save, R.drawable.ic_save);
				addButtonRes(2, R.string.question_discard, R.drawable.ic_delete);
				break;
			case 6:
				addButtonRes(1, R.string.question_try_again, R.drawable.ic_check);
				addButtonRes(0, R.string.question_continue, R.drawable.ic_cross);
				break;
			default:
				addButtonRes(1, R.string.yes, R.drawable.ic_check);
				addButtonRes(0, R.string.no, R.drawable.ic_cross);
				break;
		}
	}

	@Override
	protected int getDefaultType() {
		return 0;
	}

	@Override
	protected void onButtonClicked(int buttonPosition) {
		setResult(buttonPosition == 0 ? RESULT_OK : 10);
		finish();
	}
}

package pt.fraunhofer.smartcompanion.lib.dialog;

import android.os.Bundle;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

/**
 * Dialog with a message and a single OK button. The button returns RESULT_OK. Subclasses may
 * override onButtonClicked to act before closing.
 */
public class InformDialogActivity extends DialogActivity {

	private static final String TAG = InformDialogActivity.class.getSimpleName();

	/** The message as a string resource id; read as {@link #EXTRA_MESSAGE}. */
	public static final String EXTRA_MESSAGE_ID = EXTRA_MESSAGE;
	/** The border type (0 default, 1 warning, 2 alarm); read as {@link #EXTRA_TYPE_KEY}. */
	public static final String EXTRA_TYPE = EXTRA_TYPE_KEY;
	public static final String EXTRA_DIALOG_TYPE = EXTRA_TYPE_KEY;
	public static final String EXTRA_ICON_TYPE = EXTRA_TYPE_KEY;
	public static final String EXTRA_ACTION_TYPE = TAG + ".action_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addButtonRes(0, android.R.string.ok, R.drawable.ic_check);
	}

	@Override
	protected int getDefaultType() {
		return 0;
	}

	@Override
	protected void onButtonClicked(int buttonPosition) {
		setResult(RESULT_OK);
		finish();
	}
}

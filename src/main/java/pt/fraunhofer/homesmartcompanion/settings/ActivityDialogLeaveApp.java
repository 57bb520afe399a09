/*
 * Asks the user to confirm leaving the app by pressing OK three times, with the OK and cancel
 * buttons swapping places after each press. onCreate sets the message and the first button pair;
 * each click either counts a confirmation in findViews or ends through dismissWithCancel, and then
 * the buttons are rebuilt for the new count. The third confirmation finishes with RESULT_OK, and
 * any cancel finishes with RESULT_CANCELED.
 */
package pt.fraunhofer.homesmartcompanion.settings;

import android.app.Activity;
import android.os.Bundle;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

public class ActivityDialogLeaveApp extends DialogActivity {

	private int mAttemptsLeft = 3;
	private int mResultCode = 1;

	private String mOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mOK = getString(android.R.string.ok);

		loadIconExtra();

		setMessage(getString(R.string.message_confirmation_leave_app,
			getString(R.string.app_name_spaced)));
	}

	private void loadIconExtra() {
		// This is the press the user is on: with 3 left the label reads "OK (1/3)", with 2 left
		// "OK (2/3)", with 1 left "OK (3/3)".
		int remainingTries = 3 - mAttemptsLeft + 1;
		final String moveLeft = mOK + " (" + remainingTries + "/3)";

		// the buttons swap places on every attempt
		if (mAttemptsLeft % 2 == 0) {
			addButtonRes(1, android.R.string.cancel, R.drawable.ic_cross);
			addButton(0, moveLeft, R.drawable.ic_check);
		} else {
			addButton(0, moveLeft, R.drawable.ic_check);
			addButtonRes(1, android.R.string.cancel, R.drawable.ic_cross);
		}
	}

	@Override
	protected void onButtonClicked(int buttonIndex) {
		switch (buttonIndex) {
			case 0:
				// When the count is even, loadIconExtra adds cancel first, so index 0 is cancel;
				// the odd branch mirrors this.
				if (mAttemptsLeft % 2 == 0) {
					dismissWithCancel();
				} else {
					findViews();
				}
				break;
			case 1:
				if (mAttemptsLeft % 2 == 0) {
					findViews();
				} else {
					dismissWithCancel();
				}
				break;
			default: break;
		}

		// refresh de icons
		clearButtons();
		loadIconExtra();
	}

	private void findViews() {
		// Only the third OK brings the count to zero and ends the dialog; earlier presses just
		// relabel the buttons.
		mAttemptsLeft--;

		if (mAttemptsLeft == 0) {
			setResult(Activity.RESULT_OK);
			mResultCode = Activity.RESULT_OK;
			finish();
		}
	}

	private void dismissWithCancel() {
		setResult(Activity.RESULT_CANCELED);
		mResultCode = Activity.RESULT_CANCELED;
		finish();
	}

	@Override
	protected int getDefaultType() {
		return 1;
	}
}

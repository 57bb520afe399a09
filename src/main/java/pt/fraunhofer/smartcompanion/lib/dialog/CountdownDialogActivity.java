package pt.fraunhofer.smartcompanion.lib.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.TickTimer;

/**
 * Alarm dialog that counts down from EXTRA_TIMEOUT (ms), showing the seconds left under the
 * message. When the time runs out it returns 131; the "help now" button returns 163 and, if
 * EXTRA_DISMISSIBLE is set, the "I'm fine" button cancels (RESULT_CANCELED). A global broadcast
 * of DISMISS_ACTION closes it as cancelled.
 */
public class CountdownDialogActivity extends DialogActivity {

	private static final String TAG = CountdownDialogActivity.class.getSimpleName();

	public static final String EXTRA_TIMEOUT = TAG + ".timeout";
	public static final String EXTRA_DISMISSIBLE = TAG + ".dismissible";
	public static final String DISMISS_ACTION = TAG + ".dismiss";

	private String message = "";
	private TickTimer timer;

	private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			close(RESULT_CANCELED);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addButtonRes(2, R.string.countdown_help_now, R.drawable.ic_alarm_caregivers);
		if (getIntent().getBooleanExtra(EXTRA_DISMISSIBLE, false)) {
			addButtonRes(1, R.string.countdown_im_fine, R.drawable.ic_check);
		}

		long timeout = getIntent().getLongExtra(EXTRA_TIMEOUT, 0);
		showSecondsLeft(timeout);
		timer = new TickTimer(timeout, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				showSecondsLeft(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				close(131);
			}
		}.start();

		registerReceiver(dismissReceiver, new IntentFilter(DISMISS_ACTION));
	}

	@Override
	public void setMessage(CharSequence message) {
		this.message = String.valueOf(message);
		super.setMessage(message);
	}

	private void showSecondsLeft(long millisLeft) {
		super.setMessage(message + "\n\n" + TimeUnit.MILLISECONDS.toSeconds(millisLeft + 999));
	}

	private void close(int result) {
		if (!isFinishing()) {
			setResult(result);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		unregisterReceiver(dismissReceiver);
	}

	@Override
	protected int getDefaultType() {
		return 2;
	}

	@Override
	protected void onButtonClicked(int buttonPosition) {
		close(buttonPosition == 0 ? 163 : RESULT_CANCELED);
	}
}

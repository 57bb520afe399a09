package pt.fraunhofer.smartcompanion.lib.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Shows a spinner dialog that can be dismissed by local broadcast, retitled by global broadcast,
 * or closed by a timeout. The button set depends on EXTRA_TYPE.
 */
public class SpinnerDialogActivity extends DialogActivity {

	private static final String TAG = SpinnerDialogActivity.class
			.getSimpleName();

	private int type;

	public static final String EXTRA_TYPE = TAG + ".type";

	private Drawable background;

	private boolean receiverRegistered = false;

	/**
	 * Ask the dialog to finish itself. If {@link #EXTRA_RESULT} is present,
	 * the extras are passed back as the dialog result.
	 */
	public static final String ACTION_DISMISS = TAG + ".dismiss";

	/** Used to update the title of the dialog. */
	public static final String ACTION_UPDATE_TITLE = TAG + ".UPDATE_TITLE";

	public static final String EXTRA_RESULT = TAG + ".result";

	/** Handler to dismiss the dialog after a certain time */
	private Handler timeoutHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// 1 is the default, so a missing EXTRA_TYPE gives a Cancel button. 3 gives no buttons, and
		// any other value outside 1–3 gives an OK button.
		type = intent.getIntExtra(EXTRA_TYPE, 1);

		// The timeout is armed only when this extra is present. Without it, the dialog stays open
		// until a button, a dismiss broadcast or the user closes it.
		if (intent.hasExtra("EXTRA_TIMEOUT_SECONDS")) {
			timeoutHandler = new Handler();
			long timeoutMs = TimeUnit.SECONDS.toMillis(intent.getLongExtra(
					"EXTRA_TIMEOUT_SECONDS", 4));
			timeoutHandler.postDelayed(timeoutRunnable, timeoutMs);
		}

		findViews();

		setupButtons();

		// This is the default result, kept when the timeout finishes the dialog or a dismiss
		// arrives without EXTRA_RESULT.
		setResult(RESULT_OK);

		// This receiver stays registered from creation until onDestroy, so a dismiss is handled
		// even while the dialog is stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver,
				new IntentFilter(ACTION_DISMISS));

		receiverRegistered = true;
		AppLog.logVerbose(TAG, "Spinner dialog created");
	}

	private void findViews() {
		int icon = getIntent().getIntExtra(EXTRA_ICON,
				R.drawable.loading_spinner);
		final ImageView iconView = getIconView();
		iconView.setVisibility(View.VISIBLE);
		iconView.setBackgroundResource(icon);
		// The drawable is read and started in a posted runnable, once the view is attached. An
		// AnimationDrawable started during onCreate may not animate.
		iconView.post(new Runnable() {
			@Override
			public void run() {
				background = iconView.getBackground();
				if (background != null
						&& background instanceof AnimationDrawable) {
					((AnimationDrawable) background).start();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Title updates are received only between onStart and onStop. A title sent while the
		// dialog is stopped is lost.
		registerReceiver(titleReceiver, new IntentFilter(
				ACTION_UPDATE_TITLE));
	}

	@Override
	protected void onStop() {
		super.onStop();

		unregisterReceiver(titleReceiver);
	}

	private void setupButtons() {
		switch (type) {
		case 1:
			// Cancel button
			addButtonRes(0, android.R.string.cancel,
					R.drawable.ic_cross);
			break;

		case 2:
			// Skip button
			addButtonRes(0, R.string.skip,
					R.drawable.ic_cross);
			break;

		case 3:
			// No buttons
			break;

		default:
			addButtonRes(0, android.R.string.ok,
					R.drawable.ic_check);
		}
	}

	@Override
	protected void onButtonClicked(int buttonPosition) {
		// Every button, including the OK button, reports RESULT_CANCELED. Only a dismiss with
		// EXTRA_RESULT returns extras.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected int getDefaultType() {
		return 0;
	}

	private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ACTION_DISMISS.equals(action)) {
				AppLog.logDebugWithTag(TAG, "Has result?"
						+ intent.hasExtra(EXTRA_RESULT));
				if (intent.hasExtra(EXTRA_RESULT)) {
					Intent rcIntent = new Intent();
					rcIntent.putExtras(intent);
					// Callers must look for this result code, not RESULT_OK, to read the extras
					// copied from the dismiss broadcast.
					SpinnerDialogActivity.this.setResult(54564, rcIntent);
				}

				AppLog
						.logDebugWithTag(TAG,
								"Received dialog dismiss request..finishing");
				finish();
			}
		}
	};

	private final BroadcastReceiver titleReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String newTitle = intent
					.getStringExtra(DialogActivity.EXTRA_MESSAGE);
			AppLog.logDebugWithTag(TAG,
					"Received broadcast, new title: " + newTitle);

			if (newTitle != null) {
				setMessage(newTitle);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timeoutHandler != null) {
			// This keeps a pending timeout from calling finish after the activity is destroyed.
			timeoutHandler.removeCallbacks(timeoutRunnable);
		}

		if (receiverRegistered) {
			try {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
			} catch (IllegalArgumentException iae) {
				// Receiver not registered; nothing to do.
			} finally {
				receiverRegistered = false;
			}
		}

		AppLog.logVerbose(TAG, "Spinner dialog destroyed");
	}

	/** Finishes the dialog when its timeout runs out. */
	Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			finish();
		}
	};
}

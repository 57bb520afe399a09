/*
 * Base for full-screen notification screens built on one fixed layout: a title row with either an
 * icon or a large image, two message lines, a time label, a time warning, and three buttons.
 * Subclasses fill these views through the setters once onCreate has bound them, and they implement
 * onRefresh and onActionButtonClick. A main-thread handler runs onRefresh right away and then
 * every 10 seconds while the activity is resumed. The window dims what lies behind it, turns the
 * screen on, and shows over the lock screen.
 */
package pt.fraunhofer.smartcompanion.lib.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public abstract class NotificationActivity extends Activity
{

	private TextView timeWarningView;
	private TextView titleView;
	private TextView messageView;
	private TextView messageSubView;
	private ImageView iconView;
	private ImageView largeImageView;
	private TextView timeLabelView;
	private FlatButton confirmButton;
	private FlatButton neutralButton;
	private FlatButton cancelButton;
	private LinearLayout titlesLayout;
	/**
	 * Created during field initialization, so it binds to the looper of the thread that constructs
	 * the activity, which is the main thread.
	 */
	private final Handler refreshHandler = new Handler();
	/**
	 * The task reposts itself after each run, so the loop continues until removeCallbacks is
	 * called, which onPause does.
	 */
	private final Runnable refreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			onRefresh();
			refreshHandler.postDelayed(this, 10 * 1000);
		}
	};
	/**
	 * Epoch milliseconds of the notification; subclasses set and read it, and this class never
	 * touches it.
	 */
	protected long notificationTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The super call is needed because this class's own setContentView override throws.
		super.setContentView(R.layout.notification_activity);

		bindViews();

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Together with FLAG_DIM_BEHIND, this darkens whatever lies behind the window to 90%.
		params.dimAmount = .9F;
		Window window = getWindow();
		window.setAttributes(params);
		window.addFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Removing before posting keeps a single refresh loop queued; onResume does the same, so
		// onCreate followed by onResume still leaves just one loop pending.
		refreshHandler.removeCallbacks(refreshTask);
		refreshHandler.post(refreshTask);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(refreshHandler != null)
		{
			refreshHandler.removeCallbacks(refreshTask);
			refreshHandler.post(refreshTask);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(refreshHandler != null)
		{
			refreshHandler.removeCallbacks(refreshTask);
		}
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// This throws for every layout id, so subclasses cannot replace the layout that onCreate
		// sets.
		throw new UnsupportedOperationException("setContentView is not supported");
	}

	private void bindViews()
	{
		titleView = (TextView) findViewById(R.id.dialogTitle);
		messageView = (TextView) findViewById(R.id.dialogMessage);
		messageSubView = (TextView) findViewById(R.id.dialogMessageSub);
		iconView = (ImageView) findViewById(R.id.notificationIcon);
		largeImageView = (ImageView) findViewById(R.id.notificationLargeImage);
		confirmButton = (FlatButton) findViewById(R.id.confirmation_button);
		neutralButton = (FlatButton) findViewById(R.id.neutral_button);
		cancelButton = (FlatButton) findViewById(R.id.cancel_button);
		timeWarningView = (TextView) findViewById(R.id.timeWarningLabel);
		timeLabelView = (TextView) findViewById(R.id.timeLabel);
		titlesLayout = (LinearLayout) findViewById(R.id.titlesLayout);
	}

	public void setTitleText(CharSequence title)
	{
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		titleView.setContentDescription(title);
	}

	public void setIconResource(int iconResource)
	{
		// The two-argument getColor exists only from API 23 (M); older devices use the
		// one-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			titlesLayout.setBackgroundColor(getResources().getColor(R.color.secondary_grey, null));
		}
		else
		{
			titlesLayout.setBackgroundColor(getResources().getColor(R.color.secondary_grey));
		}
		largeImageView.setVisibility(View.GONE);
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(iconResource);
	}

	public void setIconBitmap(Bitmap bitmap)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			titlesLayout.setBackgroundColor(getResources().getColor(R.color.secondary_grey, null));
		}
		else
		{
			titlesLayout.setBackgroundColor(getResources().getColor(R.color.secondary_grey));
		}
		titlesLayout.setBackgroundColor(getResources().getColor(R.color.secondary_grey));
		largeImageView.setVisibility(View.GONE);
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageBitmap(bitmap);
	}

	public void setLargeImage(Bitmap bitmap)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			titlesLayout.setBackgroundColor(getResources().getColor(R.color.secondary_grey_transparent, null));
		}
		else
		{
			titlesLayout.setBackgroundColor(getResources().getColor(R.color.secondary_grey_transparent));
		}
		// The large image and the icon are mutually exclusive. This mode makes the icon INVISIBLE,
		// so it keeps its space, while the icon setters make the large image GONE.
		iconView.setVisibility(View.INVISIBLE);
		largeImageView.setVisibility(View.VISIBLE);
		largeImageView.setImageBitmap(bitmap);
	}

	public void setTimeWarning(String timeWarning)
	{
		timeWarningView.setVisibility(View.VISIBLE);
		timeWarningView.setText(timeWarning);
		timeWarningView.setContentDescription(timeWarning);
	}

	public void setTime(long time)
	{
		// FORMAT_SHOW_TIME formats only the clock time of the epoch value, following the device's
		// 12- or 24-hour setting.
		String formattedTime = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_TIME);
		timeLabelView.setVisibility(View.VISIBLE);
		timeLabelView.setText(formattedTime);
		timeLabelView.setContentDescription(formattedTime);
	}

	public void hideTimeWarning()
	{
		// INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when
		// the warning toggles.
		timeWarningView.setVisibility(View.INVISIBLE);
	}

	public void setMessage(CharSequence message)
	{
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
		// The content description repeats the text, so accessibility services read the same
		// message.
		messageView.setContentDescription(message);
	}

	public void setMessageSub(CharSequence message)
	{
		messageSubView.setVisibility(View.VISIBLE);
		messageSubView.setText(message);
		messageSubView.setContentDescription(message);
	}

	public void setConfirmButton(CharSequence label, Drawable drawable)
	{
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(label);
		confirmButton.setContentDescription(label);
		confirmButton.setDrawable(drawable);
	}

	public void setNeutralButton(CharSequence label, Drawable drawable)
	{
		neutralButton.setVisibility(View.VISIBLE);
		neutralButton.setText(label);
		neutralButton.setContentDescription(label);
		neutralButton.setDrawable(drawable);
	}

	public void setCancelButton(CharSequence label, Drawable drawable)
	{
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText(label);
		cancelButton.setContentDescription(label);
		cancelButton.setDrawable(drawable);
	}

	public void closeNotification()
	{
		// Closing only finishes the activity; the refresh loop is removed in onPause.
		finish();
	}

	public abstract void onRefresh();

	/**
	 * Callback for when action buttons are clicked
	 * @param view the view
	 */
	public abstract void onActionButtonClick(View view);
}

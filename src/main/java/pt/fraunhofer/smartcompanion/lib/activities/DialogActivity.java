package pt.fraunhofer.smartcompanion.lib.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

/**
 * Dialog-styled activity. Usage - override readExtras() to retrieve data from extras - override onButtonClicked(int buttonPosition) to perform action when a button was clicked
 */
public abstract class DialogActivity extends Activity
{

	private static final String TAG = DialogActivity.class.getSimpleName();

	/**
	 * Extra key to set an icon for the dialog
	 */
	public static final String EXTRA_ICON = TAG + ".icon";
	/**
	 * Extra key to set the message of the dialog
	 */
	public static final String EXTRA_MESSAGE = TAG + ".message";
	/**
	 * Extra key for the resource id whose entry name is stored as the resource name
	 */
	public static final String EXTRA_RESOURCE_ID = TAG + ".resource_id";
	/**
	 * Extra key for the resource name to store
	 */
	public static final String EXTRA_RESOURCE_STR = TAG + ".resource_str";
	/**
	 * Extra key to set the orientation of the dialog to landscape
	 */
	public static final String EXTRA_ORIENTATION_LANDSCAPE = TAG + ".DIALOG_ORIENTATION_LANDSCAPE";
	/**
	 * Extra key to define the gravity of the text
	 */
	public static final String EXTRA_TEXT_GRAVITY = TAG + ".DIALOG_TEXT_GRAVITY";
	/**
	 * Extra key to define the type of the dialog
	 */
	public static final String EXTRA_TYPE_KEY = TAG + ".type_key";
	private String resourceName;
	private ImageView iconView;
	private ScrollView dialogContainer;
	private TextView messageView;
	private LinearLayout buttonsLayout;
	protected int dialogType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		// Views must be found before readExtras, since setMessage uses messageView.
		findViews();

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0.85F;
		Window window = getWindow();
		window.setAttributes(params);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Replaces the default activity transition with the dialog enter and exit animations.
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);

		if(getIntent().getBooleanExtra(EXTRA_ORIENTATION_LANDSCAPE, false))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Runs before the icon and type are applied, so subclass overrides already see bound
		// views.
		readExtras();

		loadIconExtra();

		// Falls back to the subclass default when no type extra was sent.
		dialogType = getIntent().getIntExtra(EXTRA_TYPE_KEY, getDefaultType());

		// Border color depends on the dialog type: 1 is a warning, 2 an alarm
		switch (dialogType)
		{
			case 1:
				applyBorder(ContextCompat.getColor(this, R.color.negative_dialog_border));
				break;

			case 2:
				applyBorder(ContextCompat.getColor(this, R.color.alarms));
				break;

			default:
				applyBorder(ContextCompat.getColor(this, R.color.light_primary_color));
				break;
		}
	}

	private void loadIconExtra()
	{
		// -1 marks "no icon extra"; the icon view then stays as the layout has it.
		int resourceId = getIntent().getIntExtra(EXTRA_ICON, -1);

		if(resourceId == -1)
		{
			return;
		}

		setIconResource(resourceId);
	}

	private void findViews()
	{
		messageView = (TextView) findViewById(R.id.dialogMessage);
		iconView = (ImageView) findViewById(R.id.dialogIcon);
		dialogContainer = (ScrollView) findViewById(R.id.dialogContainer);
		buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
	}

	public void setMessage(CharSequence message)
	{
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
		// Gravity is reread on every call. Absent or negative keeps the layout gravity.
		int gravity = getIntent().getIntExtra(EXTRA_TEXT_GRAVITY, -1);
		if(gravity >= 0)
		{
			messageView.setGravity(gravity);
		}
	}

	public void setIconResource(int iconResource)
	{
		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(iconResource);
	}

	protected void applyBorder(int borderColor)
	{
		AndroidUtils.applyStrokeBackground(
			dialogContainer,
			borderColor,
			R.drawable.dialog,
			R.dimen.dialog_border,
			getResources()
		);
	}

	public void addButton(int style, String message, int drawableId)
	{
		FlatButton button = new FlatButton(this, style, message, ContextCompat.getDrawable(this, drawableId));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the second and later buttons get the top margin, so the first sits flush.
		if(buttonsLayout.getChildCount() > 0)
		{
			params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.flat_buttons_separation_margin),
				0, 0);
		}
		button.setLayoutParams(params);
		// Every added button shares this id, and onActionButtonClick tells them apart by tag. The
		// tag is the child count before adding, so the third button gets 2.
		button.setId(R.id.buttonsLayout);
		button.setTag(buttonsLayout.getChildCount());
		buttonsLayout.addView(button);
	}

	public void addButtonRes(int style, int messageId, int drawableId)
	{
		addButton(style, getString(messageId), drawableId);
	}

	protected void clearButtons()
	{
		buttonsLayout.removeAllViews();
	}

	public void onActionButtonClick(View view)
	{
		if(view.getId() == R.id.buttonsLayout)
		{
			// Expects the Integer tag set by addButton.
			int buttonPos = (int) view.getTag();
			AppLog.logDebugWithTag(TAG, "onActionButtonClick: dialog button at position " + buttonPos);
			onButtonClicked(buttonPos);
		}
	}

	@Override
	public void onBackPressed()
	{
		//Make it uncancelable
	}

	/**
	 * @return the imageView containing the icon of the dialog
	 */
	public ImageView getIconView()
	{
		return iconView;
	}

	protected void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}

	protected void readExtras()
	{
		// A string message extra wins. Otherwise EXTRA_MESSAGE is read as a string resource id.
		String message = getIntent().getStringExtra(EXTRA_MESSAGE);

		int resourceId = getIntent().getIntExtra(EXTRA_RESOURCE_ID, 0);
		String string = getIntent().getStringExtra(EXTRA_RESOURCE_STR);

		try
		{
			if(message == null)
			{
				// With id 0, getString throws NotFoundException. The catch absorbs it, message
				// stays null and no message is shown.
				int messageId = getIntent().getIntExtra(EXTRA_MESSAGE, 0);
				message = getString(messageId);
				if(messageId != 0)
				{
					setResourceName(getResources().getResourceEntryName(messageId));
				}
			}
			else if(resourceId != 0)
			{
				setResourceName(getResources().getResourceEntryName(resourceId));
			}
			else if(string != null)
			{
				setResourceName(string);
			}
		}
		catch (Resources.NotFoundException nnfe)
		{
			// Missing resource: go on with what was read
		}

		if(message != null)
		{
			setMessage(message);
		}
	}

	protected abstract int getDefaultType();

	/**
	 * Callback for when a button has been clicked
	 * @param butonPosition the position of the button, following the order in which they were added
	 */
	protected abstract void onButtonClicked(int butonPosition);
}

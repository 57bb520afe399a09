/*
 * Shows three caregiver slots (main, first optional, second optional) and the call-center and
 * cascading-alarm toggles, keeping them in step with the caregiver settings repository. Clicking a
 * filled slot opens the contact details screen and clicking an empty one opens a contact chooser.
 * Both are started for a result, and their request codes route the reply through onActivityResult
 * to handleContactResult, chooseContact or onCaregiverRemoved. The three ScContactAvatar fields
 * hold the resolved contacts, rebuilt from the stored lookup references by reloadCaregivers, and
 * refreshAll redraws every slot and the call-center views from them. onCreate loads the settings
 * before registering the observer on that same object, and onStop unregisters it and triggers an
 * asynchronous save.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.contacts.details.ContactDetailsActivity;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ContactsProviderUtils.PhoneData;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenter;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenterManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IEmergencySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ToggleControl;
import pt.fraunhofer.homesmartcompanion.settings.advanced.views.TextWithSummaryView;
import pt.fraunhofer.homesmartcompanion.settings.senior.SettingsWrapper;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.OptionDialog;

import static pt.fraunhofer.homesmartcompanion.CaregiversManager.CaregiverType.FIRST_OPTIONAL;
import static pt.fraunhofer.homesmartcompanion.CaregiversManager.CaregiverType.MAIN;
import static pt.fraunhofer.homesmartcompanion.CaregiversManager.CaregiverType.SECOND_OPTIONAL;

/**
 * In this activity the end user can choose the contacts of his caregivers
 */
public class ActivityAdvancedSettingsCaregivers extends SettingsWrapper {

	private static final String TAG = ActivityAdvancedSettingsCaregivers.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult, each matched in onActivityResult: 0 to 2 come back
	 * from the contact chooser for a slot, 3 to 5 come back from the details screen for a slot,
	 * and 6 to 8 come back from the info dialog and the two option dialogs.
	 */
	private static final int CAREGIVER_REQUEST_MAIN = 0;
	private static final int CAREGIVER_REQUEST_FIRST_OPT = 1;
	private static final int CAREGIVER_REQUEST_SECOND_OPT = 2;
	private static final int CAREGIVER_REMOVE_MAIN = 3;
	private static final int CAREGIVER_REMOVE_FIRST_OPT = 4;
	private static final int CAREGIVER_REMOVE_SECOND_OPT = 5;
	private static final int REQUEST_CHANGE_CALL_CENTER_STATE = 6;
	private static final int REQUEST_CHOOSE_EMERGENCY_PHONE = 7;
	private static final int REQUEST_CHOOSE_CALL_CENTER = 8;

	// result sent back by the contact details screen when the caregiver was removed
	private static final int RESULT_REMOVED = -777;

	@BindView(R.id.call_center_layout)
	LinearLayout mCallCenterLayout;

	@BindView(R.id.call_center_state)
	FlatOptionListElement mCallCenterState;

	@BindView(R.id.use_cascading_alarms)
	FlatOptionListElement mCascadingAlarms;

	@BindView(R.id.change_call_center)
	TextWithSummaryView mChangeCallCenter;

	/**
	 * The layout ids are shifted by one against the field names: second_caregiver is the first
	 * optional slot and third_caregiver is the second optional slot.
	 */
	@BindView(R.id.second_caregiver)
	View mFirstOptView;

	@BindView(R.id.main_caregiver)
	View mMainView;

	@BindView(R.id.third_caregiver)
	View mSecondOptView;

	/**
	 * loadSettings replaces this in onCreate with the repository's settings object, so the
	 * observer registration and all later reads use that instance.
	 */
	private ICaregiversInformationSettings caregiversSettings = SmartCompanionApplication.caregivers.getCaregiverSettings();

	/**
	 * Stays null until the first onStart, which builds it right before refreshAll first draws the
	 * avatars.
	 */
	DisplayImageOptions imageOptions;

	private CaregiverSettingsObserver observer;

	/**
	 * A null value means the slot is empty or its stored reference did not resolve.
	 * openContactDetails compares these fields by reference to decide which slot a contact belongs
	 * to.
	 */
	private ScContactAvatar mainCaregiver;

	private ScContactAvatar firstOptionalCaregiver;

	private ScContactAvatar secondOptionalCaregiver;

	private IEmergencySettings emergencySettings;

	/**
	 * The order matters: views must be bound before anything touches them, and settings must be
	 * loaded before the observer is registered on them. The caregivers are resolved here, but the
	 * views are only drawn in onStart, once imageOptions exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_fragment_advancedsettingscaregivers);
		ButterKnife.bind(this);
		loadSettings();
		initObserver();
		reloadCaregivers();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The placeholder covers both empty and failed URIs, and bindCaregiverLabel relies on the
		// empty case by passing a null URI. In-sample scaling and RGB_565 keep the avatar bitmaps
		// small.
		imageOptions = new DisplayImageOptions.Builder()
			.considerExifParams(true)
			.showImageForEmptyUri(R.drawable.ic_placeholder_list)
			.showImageOnFail(R.drawable.ic_placeholder_list)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		refreshAll();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The observer is unregistered before the save is requested, so the save does not call
		// back into this screen.
		caregiversSettings.removeObserver(observer);
		caregiversSettings.saveAsync();
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.main_caregiver)
	void clickMainCaregiver()
	{
		// A filled slot opens details, which can answer with RESULT_OK (replace) or
		// RESULT_REMOVED. An empty slot opens the chooser with -1, which is not above 0, so no
		// error extra is added.
		if (mainCaregiver != null)
		{
			openContactDetails(mainCaregiver);
		}
		else
		{
			chooseContact(MAIN, -1);
		}
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.second_caregiver)
	void clickSecondCaregiver()
	{
		if (firstOptionalCaregiver != null)
		{
			openContactDetails(firstOptionalCaregiver);
		}
		else
		{
			chooseContact(FIRST_OPTIONAL, -1);
		}
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.third_caregiver)
	void clickThirdCaregiver()
	{
		if (secondOptionalCaregiver != null)
		{
			openContactDetails(secondOptionalCaregiver);
		}
		else
		{
			chooseContact(SECOND_OPTIONAL, -1);
		}
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.call_center_state)
	void onCallCenterStateClick()
	{
		// The view is toggled first because saveCallCenterState reads the new state back from the
		// checkbox.
		mCallCenterState.toggleCheck();
		saveCallCenterState();
		refreshCallCenterViews();
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.use_cascading_alarms)
	void onCascadingAlarmsStateClick()
	{
		// toggleCascadingAlarms may refuse and show a dialog. The refresh then redraws the
		// checkbox from the stored setting, so a refused toggle shows as unchanged.
		toggleCascadingAlarms();
		refreshCallCenterViews();
	}

	private void loadSettings()
	{
		caregiversSettings = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
		emergencySettings = SettingsManager.getInstance().getRepository().getEmergencySettings();

		if (caregiversSettings == null)
		{
			Log.e(TAG, "CaregiversInformationSettings not initialized");
		}
	}

	private void initObserver()
	{
		observer = new CaregiverSettingsObserver();
		caregiversSettings.registerObserver(observer);
	}

	/**
	 * Change callbacks may arrive off the UI thread, so the work is posted with runOnUiThread.
	 * Before redrawing, it switches cascading alarms off if the reloaded data no longer meets
	 * their preconditions.
	 */
	private class CaregiverSettingsObserver implements DatabaseObserver
	{
		@Override
		public boolean isLoading()
		{
			return false;
		}

		@Override
		public void onLoadingChanged(boolean loading)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (caregiversSettings.isUseCascadingAlarms() && !canUseCascadingAlarms())
					{
						toggleCascadingAlarms();
					}
					refreshAll();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		// Each outcome is dispatched on the request code. RESULT_REMOVED is handled only for the
		// three detail requests, and RESULT_CANCELED is handled only for the emergency phone
		// chooser.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case CAREGIVER_REQUEST_MAIN:
					handleContactResult(data, MAIN);
					break;

				case CAREGIVER_REQUEST_FIRST_OPT:
					handleContactResult(data, FIRST_OPTIONAL);
					break;

				case CAREGIVER_REQUEST_SECOND_OPT:
					handleContactResult(data, SECOND_OPTIONAL);
					break;

				// RESULT_OK from the details screen means the user wants to replace the caregiver,
				// so the chooser is reopened for the same slot.
				case CAREGIVER_REMOVE_MAIN:
					chooseContact(MAIN, -1);
					break;

				case CAREGIVER_REMOVE_FIRST_OPT:
					chooseContact(FIRST_OPTIONAL, -1);
					break;

				case CAREGIVER_REMOVE_SECOND_OPT:
					chooseContact(SECOND_OPTIONAL, -1);
					break;

				// After the call-center info dialog closes, the center chooser opens if no center
				// has been picked yet. The view argument is unused, so null is passed.
				case REQUEST_CHANGE_CALL_CENTER_STATE:
					if (!caregiversSettings.hasSelectedCallCenter())
					{
						changeCallCenterClick(null);
					}
					break;

				case REQUEST_CHOOSE_EMERGENCY_PHONE:
				{
					// The Pair's second element is the main caregiver's phone list. optionChecked
					// is the index picked in the OptionDialog, defaulting to 0, and it indexes the
					// same list that showPhoneChooser displayed.
					Pair mainCaregiver = CaregiversManager.getMainCaregiverContact(getContentResolver());
					if (mainCaregiver != null)
					{
						List<PhoneData> phones = (List<PhoneData>) mainCaregiver.second;
						final int selection = data.getIntExtra("optionChecked", 0);

						if (phones != null && !phones.isEmpty())
						{
							CaregiversManager.setMainCaregiverEmergencyPhone(phones.get(selection).getNumber(), true);
						}
					}
					break;
				}

				case REQUEST_CHOOSE_CALL_CENTER:
				{
					// The selection indexes the call-center list in the same order
					// changeCallCenterClick used to build the options, and the chosen id is stored
					// in the settings.
					List<CallCenter> callCenters = CallCenterManager.getInstance().getCallCenters();
					int selection = data.getIntExtra("optionChecked", 0);
					CallCenter center = callCenters.get(selection);
					mChangeCallCenter.setSummaryText(center.getName());
					caregiversSettings.setCallCenter(center.getId());
					break;
				}

				default:
					break;
			}
		}
		else if (resultCode == RESULT_REMOVED)
		{
			switch (requestCode)
			{
				case CAREGIVER_REMOVE_MAIN:
					onCaregiverRemoved(MAIN);
					break;
				case CAREGIVER_REMOVE_FIRST_OPT:
					onCaregiverRemoved(FIRST_OPTIONAL);
					break;
				case CAREGIVER_REMOVE_SECOND_OPT:
					onCaregiverRemoved(SECOND_OPTIONAL);
					break;
				default:
					break;
			}
		}
		else if (resultCode == RESULT_CANCELED)
		{
			// When the phone chooser is cancelled, the first phone number becomes the emergency
			// phone, so one is still set.
			if (requestCode == REQUEST_CHOOSE_EMERGENCY_PHONE)
			{
				Pair mainCaregiverContact = CaregiversManager.getMainCaregiverContact(getContentResolver());
				if (mainCaregiverContact != null)
				{
					List<PhoneData> phones = (List<PhoneData>) mainCaregiverContact.second;
					if (phones != null)
					{
						CaregiversManager.setMainCaregiverEmergencyPhone(phones.get(0).getNumber(), true);
					}
				}
			}
		}
	}

	/**
	 * Enabling the call center opens an info dialog, whose result
	 * (REQUEST_CHANGE_CALL_CENTER_STATE) may then open the center chooser. Disabling it only
	 * stores the flag.
	 */
	public void saveCallCenterState()
	{
		boolean newState = mCallCenterState.isChecked();
		caregiversSettings.setUseCallCenter(newState);
		if (newState)
		{
			showCallCenterInfoDialog();
		}
	}

	/**
	 * Turning cascading alarms off is always allowed. Turning them on is refused with an info
	 * dialog unless canUseCascadingAlarms holds.
	 */
	private void toggleCascadingAlarms()
	{
		boolean using = caregiversSettings.isUseCascadingAlarms();
		if (!using && !canUseCascadingAlarms())
		{
			showInfoDialog(R.string.preference_use_cascading_alarms_preconditions);
			return;
		}
		caregiversSettings.setUseCascadingAlarms(!using);
	}

	private boolean canUseCascadingAlarms()
	{
		// Counts the slots whose stored name is non-empty, so the result ranges from 0 to 3.
		int valid = 0;
		for (String name : new String[] {
			caregiversSettings.getNameMain(),
			caregiversSettings.getNameOptional1(),
			caregiversSettings.getNameOptional2()
		})
		{
			valid += TextUtils.isEmpty(name) ? 0 : 1;
		}

		// Here && binds tighter than ||. Examples: one named caregiver plus a chosen call center
		// gives true; one caregiver with no center gives false; two caregivers give true whether
		// or not a center is chosen.
		return caregiversSettings.hasSelectedCallCenter() && valid >= 1 || valid >= 2;
	}

	@SuppressLint("NewApi")
	private void showCallCenterInfoDialog()
	{
		Intent showDialog = new Intent(this, InformDialogActivity.class);
		showDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.preference_change_call_center_dialog));
		showDialog.putExtra(InformDialogActivity.EXTRA_TEXT_GRAVITY, Gravity.START);
		startActivityForResult(showDialog, REQUEST_CHANGE_CALL_CENTER_STATE);
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.change_call_center)
	public void changeCallCenterClick(View view)
	{
		// The chooser opens only while at least one of the two toggles is checked.
		if (!mCallCenterState.isChecked() && !mCascadingAlarms.isChecked())
		{
			return;
		}

		final ICaregiversInformationSettings settings = this.caregiversSettings;
		List<CallCenter> callCenters = CallCenterManager.getInstance().getCallCenters();
		ArrayList<String> options = new ArrayList<>();
		// The stored center is preselected. If no id matches, index stays 0 and the first center
		// is preselected; if an id matches twice, the last match wins.
		int index = 0;
		for (int i = 0, callCentersSize = callCenters.size(); i < callCentersSize; i++)
		{
			CallCenter cc = callCenters.get(i);
			options.add(cc.getName());
			if (cc.getId().equals(settings.getCallCenter()))
			{
				index = i;
			}
		}

		Intent intent = OptionDialog.createIntent(this, options, getString(R.string.preference_change_call_center), index);
		startActivityForResult(intent, REQUEST_CHOOSE_CALL_CENTER);
	}

	private void refreshAll()
	{
		// The caregivers are reloaded from the stored references first, so the slot views reflect
		// the settings and not stale fields.
		reloadCaregivers();
		updateCaregiverView(MAIN);
		updateCaregiverView(FIRST_OPTIONAL);
		updateCaregiverView(SECOND_OPTIONAL);
		refreshCallCenterViews();
	}

	private void updateCaregiverView(CaregiversManager.CaregiverType caregiver)
	{
		final View root;
		final ScContactAvatar contact;

		if (caregiver == FIRST_OPTIONAL)
		{
			root = mFirstOptView;
			contact = firstOptionalCaregiver;
		}
		else if (caregiver == SECOND_OPTIONAL)
		{
			root = mSecondOptView;
			contact = secondOptionalCaregiver;
		}
		else
		{
			root = mMainView;
			contact = mainCaregiver;
		}

		final ImageView avatar = (ImageView) root.findViewById(R.id.avatar);
		// A contact is drawn only if it has a non-negative id and a non-empty name; otherwise the
		// slot shows its label. Filled slots get the error selector background and empty slots get
		// the dashed one.
		if (contact != null && -1 < contact.getContactId() && !TextUtils.isEmpty(contact.getDisplayName()))
		{
			TextView name = (TextView) root.findViewById(R.id.name);
			// The photo is loaded through the contact's content URI, built from its id. The loader
			// falls back to the placeholder when the URI fails.
			String defaultImageUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContactId()).toString();
			ImageLoader.getInstance().displayImage(defaultImageUri, avatar, imageOptions);

			name.setTextColor(ContextCompat.getColor(this, R.color.text_color));
			name.setText(contact.getDisplayName());
			name.setVisibility(View.VISIBLE);
			root.setBackground(ContextCompat.getDrawable(this, R.drawable.flat_btn_error_selector));
		}
		else
		{
			bindCaregiverLabel(root, caregiver);
			root.setBackground(ContextCompat.getDrawable(this, R.drawable.caregiver_dashed_selector));
		}
	}

	private void bindCaregiverLabel(View root, CaregiversManager.CaregiverType caregiver)
	{
		final TextView name = (TextView) root.findViewById(R.id.name);
		if (caregiver == MAIN)
		{
			name.setText(R.string.preference_caregiver_main);
		}
		else if (caregiver == FIRST_OPTIONAL)
		{
			name.setText(R.string.preference_caregiver_1st);
		}
		else
		{
			name.setText(R.string.preference_caregiver_2nd);
		}
		name.setTextColor(ContextCompat.getColor(this, R.color.text_color));
		final ImageView avatar = (ImageView) root.findViewById(R.id.avatar);
		// A null URI makes the loader show the empty-URI placeholder configured in imageOptions,
		// which clears any previous avatar.
		ImageLoader.getInstance().displayImage(null, avatar, imageOptions);
	}

	private void refreshCallCenterViews()
	{
		CallCenterManager manager = CallCenterManager.getInstance();

		boolean useCallCenter = caregiversSettings.isUseCallCenter();
		boolean showCallCenter = manager.hasCallCenters();
		boolean cascadingEnabled = caregiversSettings.isUseCascadingAlarms();

		// Both checkboxes are always reset from the stored settings, which undoes any view state
		// that was not saved.
		mCallCenterState.setChecked(useCallCenter);
		mCascadingAlarms.setChecked(cascadingEnabled);

		// The call-center toggle appears only when the manager has centers. The chooser row
		// appears only when the call center is also in use.
		if (showCallCenter)
		{
			mCallCenterState.setVisibility(View.VISIBLE);
			CallCenter center = manager.findCallCenterById(caregiversSettings.getCallCenter());
			String summaryText = callCenterSummary(center);
			mChangeCallCenter.setSummaryText(summaryText);
			mCallCenterLayout.setVisibility(useCallCenter ? View.VISIBLE : View.GONE);
		}
		else
		{
			mCallCenterState.setVisibility(View.GONE);
			mCallCenterLayout.setVisibility(View.GONE);
		}
		// The caregivers are hidden only when the call center is in use, centers exist, and
		// cascading is off. For example, use=true, show=true and cascading=false gives
		// false||false||false, so the slots are hidden.
		setCaregiversVisible(!useCallCenter || !showCallCenter || cascadingEnabled);
	}

	private void setCaregiversVisible(boolean show)
	{
		int sVisibility = show ? View.VISIBLE : View.GONE;
		mMainView.setVisibility(sVisibility);
		mFirstOptView.setVisibility(sVisibility);
		mSecondOptView.setVisibility(sVisibility);
	}

	/**
	 * Returns an empty string for a null center and for a null or empty name, so the summary is
	 * never set to null.
	 */
	private String callCenterSummary(CallCenter center)
	{
		String summaryText = "";
		if (center != null)
		{
			summaryText = center.getName();
			if (TextUtils.isEmpty(summaryText))
			{
				summaryText = "";
			}
		}
		return summaryText;
	}

	/**
	 * The slot is chosen by identity with the cached fields, and anything that is neither optional
	 * field is treated as main. The label resource id passed as an extra tells the details screen
	 * which role to display.
	 */
	private void openContactDetails(ScContactAvatar caregiver)
	{
		Intent intent = new Intent(this, ContactDetailsActivity.class);
		intent.putExtra("pt.fraunhofer.contacts.CONTACT_ID", caregiver.getContactId());
		if (caregiver == firstOptionalCaregiver)
		{
			intent.putExtra("pt.fraunhofer.contacts.CAREGIVER_KEY", R.string.preference_caregiver_1st);
			startActivityForResult(intent, CAREGIVER_REMOVE_FIRST_OPT);
		}
		else if (caregiver == secondOptionalCaregiver)
		{
			intent.putExtra("pt.fraunhofer.contacts.CAREGIVER_KEY", R.string.preference_caregiver_2nd);
			startActivityForResult(intent, CAREGIVER_REMOVE_SECOND_OPT);
		}
		else
		{
			intent.putExtra("pt.fraunhofer.contacts.CAREGIVER_KEY", R.string.preference_caregiver_main);
			startActivityForResult(intent, CAREGIVER_REMOVE_MAIN);
		}
	}

	/**
	 * A positive errorMessage is sent as an extra for the chooser to display, and -1 sends none.
	 * The request code ties the picked contact back to this slot in handleContactResult.
	 */
	private void chooseContact(CaregiversManager.CaregiverType caregiver, int errorMessage)
	{
		int resultCode;
		Intent intent = new Intent(this, ActivityAdvancedSettingsChoseContact.class);
		// set message if needed
		if (errorMessage > 0)
		{
			intent.putExtra("extra_error_caregiver", errorMessage);
		}
		// pick the request code of the caregiver slot
		if (caregiver == FIRST_OPTIONAL)
		{
			resultCode = CAREGIVER_REQUEST_FIRST_OPT;
		}
		else if (caregiver == SECOND_OPTIONAL)
		{
			resultCode = CAREGIVER_REQUEST_SECOND_OPT;
		}
		else
		{
			resultCode = CAREGIVER_REQUEST_MAIN;
		}
		startActivityForResult(intent, resultCode);
	}

	private void reloadCaregivers()
	{
		final String refMain = caregiversSettings.getContactRefMain();
		final String refFirst = caregiversSettings.getContactRefOptional1();
		final String refSecond = caregiversSettings.getContactRefOptional2();

		mainCaregiver = findContact(refMain);
		firstOptionalCaregiver = findContact(refFirst);
		secondOptionalCaregiver = findContact(refSecond);

		// A slot is cleared only when a reference is stored but no longer resolves to a contact.
		// An empty reference leaves the slot untouched.
		if (!TextUtils.isEmpty(refMain) && mainCaregiver == null)
		{
			SmartCompanionApplication.caregivers.clearCaregiver(CaregiversManager.CaregiverType.MAIN, false);
		}
		if (!TextUtils.isEmpty(refFirst) && firstOptionalCaregiver == null)
		{
			SmartCompanionApplication.caregivers.clearCaregiver(CaregiversManager.CaregiverType.FIRST_OPTIONAL, false);
		}
		if (!TextUtils.isEmpty(refSecond) && secondOptionalCaregiver == null)
		{
			SmartCompanionApplication.caregivers.clearCaregiver(CaregiversManager.CaregiverType.SECOND_OPTIONAL, false);
		}
	}

	/**
	 * Only references that ContactsProviderUtils accepts as lookup URIs are resolved. Anything
	 * else, or a lookup that yields no avatar, returns null.
	 */
	private ScContactAvatar findContact(String ref)
	{
		if (ContactsProviderUtils.isContactLookupUri(ref))
		{
			Uri uri = Uri.parse(ref);
			ScContactAvatar contact = ContactsProviderUtils.getAvatarFromUri(this, uri);

			if (contact != null)
			{
				return contact;
			}
		}
		return null;
	}

	private void onCaregiverRemoved(CaregiversManager.CaregiverType c)
	{
		// Removing the main caregiver also clears the emergency contact and warns the user, unless
		// the emergency contact is marked primary. Cascading alarms are then switched off if the
		// remaining caregivers no longer qualify, and everything is redrawn.
		SmartCompanionApplication.caregivers.removeCaregiver(c);
		if (c == MAIN)
		{
			if (!emergencySettings.getEmergencyContact().isPrimary())
			{
				CaregiversManager.clearEmergencyContact();
				showEmergencyChangedWarning();
			}
		}
		if (caregiversSettings.isUseCascadingAlarms() && !canUseCascadingAlarms())
		{
			toggleCascadingAlarms();
		}
		refreshAll();
	}

	/** Handle the contact picked for a caregiver slot */
	private void handleContactResult(Intent data, CaregiversManager.CaregiverType caregiver)
	{
		// A contact that cannot be resolved gets an error dialog. A contact already assigned to a
		// different slot reopens the chooser with a message, while picking the same slot's contact
		// again is allowed.
		Uri uri = data.getData();
		ScContactAvatar scContact = ContactsProviderUtils.getAvatarFromUri(this, uri);

		if (scContact == null)
		{
			showErrorDialog(R.string.caregiver_error_bad_contact);
			return;
		}
		else
		{
			final CaregiversManager.CaregiverType type = SmartCompanionApplication.caregivers.findCaregiverTypeByContact(scContact.getContactId());
			if (type != null && type != caregiver)
			{
				chooseContact(caregiver, R.string.caregiver_error_already_set);
				return;
			}
		}

		// A caregiver needs at least one email address and at least one mobile number. The phone
		// query runs only once an email has been found, and on failure the chooser reopens with
		// the no-details message.
		boolean canSetAsCaregiver = true;

		List<?> mails = ContactsProviderUtils.queryDataValues(getContentResolver(), uri, Email.CONTENT_ITEM_TYPE, -1);
		if (1 > mails.size())
		{
			canSetAsCaregiver = false;
		}
		else
		{
			List<?> numbers = ContactsProviderUtils.queryDataValues(getContentResolver(), uri, Phone.CONTENT_ITEM_TYPE, Phone.TYPE_MOBILE);

			if (1 > numbers.size())
			{
				canSetAsCaregiver = false;
			}
		}

		if (canSetAsCaregiver)
		{
			if (caregiver == FIRST_OPTIONAL)
			{
				firstOptionalCaregiver = scContact;
			}
			else if (caregiver == SECOND_OPTIONAL)
			{
				secondOptionalCaregiver = scContact;
			}
			else
			{
				mainCaregiver = scContact;
			}

			// After storing, the references are reloaded so the fields match what was saved, and
			// only this slot is redrawn.
			saveCaregiverContact(uri, scContact, caregiver);
			reloadCaregivers();
			updateCaregiverView(caregiver);
			showInfoDialog(R.string.caregiver_contact_set);

			// For the main slot, the emergency phone is taken from the new caregiver unless the
			// emergency contact is marked primary.
			ToggleControl emergencyContact = emergencySettings.getEmergencyContact();
			if (caregiver == MAIN && !emergencyContact.isPrimary())
			{
				ensureEmergencyContact();
			}
		}
		else
		{
			chooseContact(caregiver, R.string.caregiver_error_no_details);
		}

	}

	private void ensureEmergencyContact()
	{
		// If there is no main contact or no phone numbers, the emergency contact is cleared and
		// the user is warned. Otherwise handlePhoneSelection picks or asks for a number.
		Pair contactAndPhones = CaregiversManager.getMainCaregiverContact(getContentResolver());
		if (contactAndPhones != null)
		{
			List<PhoneData> phones = (List<PhoneData>) contactAndPhones.second;
			if (phones != null && !phones.isEmpty())
			{
				handlePhoneSelection(phones);
			}
			else
			{
				CaregiversManager.clearEmergencyContact();
				showEmergencyChangedWarning();
			}
		}
		else
		{
			CaregiversManager.clearEmergencyContact();
			showEmergencyChangedWarning();
		}
	}

	private void saveCaregiverContact(Uri uri, ScContactAvatar scContact, CaregiversManager.CaregiverType caregiver)
	{
		scContact.getContactId();
		// The slot's contact URI is stored through the shared caregivers manager, which other
		// screens also read.
		SmartCompanionApplication.caregivers.setCaregiverContact(caregiver, uri);
	}

	private void showEmergencyChangedWarning()
	{
		showInfoDialog(R.string.warning_emergency_settings_changed);
	}

	/** Show the standard error */
	private void showErrorDialog(int errorMsg)
	{
		// Unlike showInfoDialog, this adds a type extra. Both start the dialog without waiting for
		// a result.
		final Intent showDialog = new Intent(this, InformDialogActivity.class);
		showDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, errorMsg);
		showDialog.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
		startActivity(showDialog);
	}

	private void showInfoDialog(int messageResId)
	{
		final Intent showDialog = new Intent(this, InformDialogActivity.class);
		showDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, messageResId);
		startActivity(showDialog);
	}

	private void handlePhoneSelection(List<ContactsProviderUtils.PhoneData> phones)
	{
		// A single number is set directly. Several numbers open a chooser, whose answer arrives as
		// REQUEST_CHOOSE_EMERGENCY_PHONE or as a cancel that falls back to the first number. An
		// empty list clears the emergency contact and warns the user.
		if (phones.size() == 1)
		{
			CaregiversManager.setMainCaregiverEmergencyPhone(phones.get(0).getNumber(), true);
		}
		else if (!phones.isEmpty())
		{
			showPhoneChooser(phones);
		}
		else
		{
			CaregiversManager.clearEmergencyContact();
			showEmergencyChangedWarning();
		}
	}

	private void showPhoneChooser(List<PhoneData> phones)
	{
		// The last path segment of the stored main reference is parsed as the contact id, used to
		// show the caregiver's name as the dialog summary. The first phone is preselected.
		final Long id = Long.valueOf(Uri.parse(caregiversSettings.getContactRefMain()).getLastPathSegment());

		String title = getString(R.string.preference_dialog_chose_phone);
		String summary = ContactsProviderUtils.getDisplayNameById(getContentResolver(), id);
		Intent intent = OptionDialog.createIntent(this, ActivityAdvancedSettingsEmergency.phoneDataToStrings(this, phones), title, summary, 0);
		startActivityForResult(intent, REQUEST_CHOOSE_EMERGENCY_PHONE);
	}
}

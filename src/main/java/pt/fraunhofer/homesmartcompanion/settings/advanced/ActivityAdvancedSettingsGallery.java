/*
 * Shows and edits the gallery's Drive sync settings: a setup entry while Drive is not initialized,
 * and once it is, three frequency radio buttons, a force-sync row showing the last sync, and a
 * save button. The radio choice maps onto the settings' ControlPanel (Never to open, Wi-Fi only to
 * closed, Wi-Fi and 3G to locked) and is written only on save. Drive initialization runs on a
 * single background thread and reports back through GalleryHandler, or through onActivityResult
 * when the user must grant access. A settings observer and a local broadcast receiver refresh the
 * screen, and onDestroy undoes what onCreate registers.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import pt.fraunhofer.camera.drive.DriveSyncManager;
import pt.fraunhofer.camera.drive.DriveIntentService;
import pt.fraunhofer.camera.drive.DriveSyncObserver;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.StateService;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGallerySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ControlPanel;
import pt.fraunhofer.homesmartcompanion.settings.senior.SettingsWrapper;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.Animations;
import pt.fraunhofer.homesmartcompanion.util.WeakActivityHandler;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.FlatRadioButton;

public class ActivityAdvancedSettingsGallery extends SettingsWrapper {

	private static final String logTag = ActivityAdvancedSettingsGallery.class.getSimpleName();

	@BindView(R.id.gallery_setup_google_drive) FlatOptionListElement mSetupSyncElement;
	@BindView(R.id.setup_separator) View mSetupSeparator;
	@BindView(R.id.frequency_label) TextView mFrequencyLabel;
	@BindView(R.id.disabled_radio_btn) FlatRadioButton mFrequencyNeverRadioBtn;
	@BindView(R.id.wifi_only_radio_btn) FlatRadioButton mFrequencyWifiOnlyRadioBtn;
	@BindView(R.id.wifi_and_3g_radio_btn) FlatRadioButton mFrequencyWifiAnd3GRadioBtn;
	@BindView(R.id.gallery_setup_force_sync) FlatOptionListElement mForceSyncElement;
	@BindView(R.id.force_sync_upper_separator) View mForceSyncUpperSep;
	@BindView(R.id.save_btn) FlatButton mSaveBtn;
	@BindView(R.id.force_sync_removable_container) LinearLayout mRemovableContainer;

	private IGallerySettings gallerySettings;
	/**
	 * Last Drive init task submitted from setupGoogleDriveClick; a new one is submitted there only
	 * when this is null or done.
	 */
	private Future syncFuture;
	/**
	 * Single thread, so Drive init tasks run one at a time and off the UI thread.
	 */
	private ExecutorService executor;
	/**
	 * Carries DRIVE_SETUP_COMPLETED and DRIVE_SETUP_FAILED from driveInitRunnable and
	 * onActivityResult to the view code in GalleryHandler.
	 */
	private GalleryHandler handler;

	/** Notifies the activity of updates in the gallery settings. */
	private final DatabaseObserver settingsObserver = new DatabaseObserver() {
		@Override public boolean isLoading() {
			return false;
		}

		@Override
		public void onLoadingChanged(boolean isLoading) {
			// refreshUi changes views, so the work is moved to the UI thread. After a force sync
			// the radios are left as the user set them, and the flag is cleared so later updates
			// restore them from storage.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppLog.logDebugWithTag(logTag, "Backend updating UI");
					refreshUi(!forceSyncRequested);
					forceSyncRequested = false;
				}
			});
		}

	};

	/**
	 * Cached from preferences under DriveSyncManager.INIT_STATE_KEY; together with
	 * DriveSyncManager.isInitialized() it decides whether the advanced options are shown.
	 */
	private boolean driveSetupDone = false;
	private boolean syncPending = false;
	/**
	 * Set by onForceSyncClick and consumed by the next settings observer callback.
	 */
	private boolean forceSyncRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_fragment_advancedsettingsgallery);
		ButterKnife.bind(this);

		// Both must exist before any click can submit driveInitRunnable or post to the handler.
		executor = Executors.newSingleThreadExecutor();
		handler = new GalleryHandler(this);

		// Settings are loaded before refreshUi reads them. refreshUi(true) copies the stored
		// ControlPanel state into the radios, so hasUnsavedChanges starts out false.
		loadGallerySettings();
		refreshUi(true);
		registerReceivers();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes registerReceivers; syncReceiver was registered once per filter, and this single
		// unregister call drops both registrations.
		SettingsManager.getInstance().getRepository().getGallerySettings().removeObserver(settingsObserver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);

		// Drops queued setup results so they are not applied after the activity is destroyed.
		if (handler != null) {
			handler.removeMessages(DRIVE_SETUP_COMPLETED);
			handler.removeMessages(DRIVE_SETUP_FAILED);
		}

		// Accepts no new init tasks; a task that is already running still finishes.
		executor.shutdown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so that a setup state stored while this screen was in the
		// background is used by the next click.
		driveSetupDone = SmartCompanionApplication.preferences.getBoolean(DriveSyncManager.INIT_STATE_KEY, false);
	}

	@OnClick(R.id.gallery_setup_google_drive)
	void setupGoogleDriveClick() {
		// With a data connection and Drive already set up, only an all-ok dialog is shown.
		// Otherwise init is submitted unless an earlier submission is still pending, so repeated
		// taps queue at most one task.
		if (StateService.isDataConnected()) {
			AppLog.logDebugWithTag(logTag, "Data connection available");

			if (driveSetupDone || DriveSyncManager.getInstance().isInitialized()) {
				Intent dialogIntent = new Intent(this, InformDialogActivity.class);
				dialogIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.preference_gallery_setup_google_drive_all_ok_dialog);
				startActivity(dialogIntent);

			} else if (syncFuture == null || syncFuture.isDone()) {
				AppLog.logDebugWithTag(logTag, "Submitting task");
				syncFuture = executor.submit(driveInitRunnable);
			}

		} else {
			Intent dialogIntent = new Intent(this, InformDialogActivity.class);
			dialogIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dataConnectionRequired2);
			startActivity(dialogIntent);
		}
	}

	@OnClick(R.id.gallery_setup_force_sync)
	void onForceSyncClick() {
		// Asks DriveIntentService to sync now and stamps the request with the current time in
		// milliseconds.
		Intent intent = new Intent(this, DriveIntentService.class);
		intent.setAction(DriveIntentService.ACTION_SYNC_DRIVE_FOLDER);
		intent.putExtra(DriveIntentService.DRIVE_SYNC_TIMESTAMP_EXTRA, System.currentTimeMillis());
		DriveIntentService.enqueue(this, intent);
		// This goes through showInformDialog, which starts the dialog for
		// DRIVE_SETUP_DIALOG_ERROR, so a RESULT_OK close keeps this screen open instead of
		// finishing it in onActivityResult.
		showInformDialog(getString(R.string.activity_gallery_settings_force_sync_message, getString(R.string.app_name_spaced)));
		forceSyncRequested = true;
	}

	@OnClick(R.id.save_btn)
	void saveChanges() {
		// The ControlPanel is written only when the radios differ from it, using the same mapping
		// as hasUnsavedChanges; the screen closes either way.
		if (hasUnsavedChanges()) {
			ControlPanel controlPanel = gallerySettings.getMediaSync();
			if (mFrequencyNeverRadioBtn.isChecked()) {
				controlPanel.open();
			} else if (mFrequencyWifiOnlyRadioBtn.isChecked()) {
				controlPanel.close();
			} else if (mFrequencyWifiAnd3GRadioBtn.isChecked()) {
				controlPanel.lock();
			}

			gallerySettings.saveAsync();
		}

		finish();
	}

	@OnClick(R.id.disabled_radio_btn)
	void disableClick() {
		// The visibility checks here and in the two handlers below keep a repeated tap from
		// replaying the animation.
		if (mRemovableContainer.getVisibility() == View.VISIBLE) collapseRemovableContainer();
	}

	@OnClick(R.id.wifi_only_radio_btn)
	void wifiOnlyclick() {
		if (mRemovableContainer.getVisibility() == View.GONE) expandRemovableContainer();
	}

	@OnClick(R.id.wifi_and_3g_radio_btn)
	void allNetworkClick() {
		if (mRemovableContainer.getVisibility() == View.GONE) expandRemovableContainer();
	}

	@OnClick(R.id.back)
	void backAction() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (hasUnsavedChanges()) {
			SaveChangesDialog.startSaveChangesDialog(this);
		} else {
			finish();
		}
	}

	/**
	 * Returns whether gallery settings were edited
	 * @return <code>true</code> if any paramater was edited;
	 * <code>false</code> otherwise
	 */
	private boolean hasUnsavedChanges() {
		// Each radio is compared with its own ControlPanel state. Example: if the stored state is
		// closed and Never is checked, the first test is true != false, so the result is true.
		ControlPanel controlPanel = gallerySettings.getMediaSync();
		return  mFrequencyNeverRadioBtn.isChecked() != controlPanel.isOpen() ||
				mFrequencyWifiOnlyRadioBtn.isChecked() != controlPanel.isClosed() ||
				mFrequencyWifiAnd3GRadioBtn.isChecked() != controlPanel.isLocked();
	}

	private void loadGallerySettings() {
		gallerySettings = SettingsManager.getInstance().getRepository().getGallerySettings();
		if (gallerySettings == null) {
			AppLog.logErrorWithTag(logTag, "GallerySettings not initialized");
		}

		driveSetupDone = SmartCompanionApplication.preferences.getBoolean(DriveSyncManager.INIT_STATE_KEY, false);
	}

	private void registerReceivers() {
		// Register Settings Observer
		SettingsManager.getInstance().getRepository().getGallerySettings().registerObserver(settingsObserver);

		// One receiver serves both actions, and onReceive tells them apart by the action string.
		IntentFilter syncFilter = new IntentFilter(DriveSyncObserver.syncStartedAction);
		IntentFilter driveInitFilter = new IntentFilter(DriveSyncObserver.driveStatusUpdateAction);
		LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, syncFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, driveInitFilter);
	}

	/**
	 * With updateRemovable false the user's radio choice is kept and only the container's
	 * visibility is recomputed. If Never is checked the container collapses; otherwise it expands
	 * only when driveSetupDone, and it is left as is when setup is not done.
	 */
	private void refreshUi(boolean updateRemovable) {
		updateSetupState();
		updateLastSyncLabel();

		// Restore frequency setting options
		if (updateRemovable) {
			restoreFrequencySelection();
		}

		if (mFrequencyNeverRadioBtn.isChecked()) {
			collapseRemovableContainer();
		} else if (driveSetupDone) {
			expandRemovableContainer();
		}
	}

	private void restoreFrequencySelection() {
		// Any state that is neither open nor closed selects Wi-Fi and 3G.
		if (gallerySettings.getMediaSync().isOpen()) {
			mFrequencyNeverRadioBtn.setChecked(true);
		} else if (gallerySettings.getMediaSync().isClosed()) {
			mFrequencyWifiOnlyRadioBtn.setChecked(true);
		} else {
			mFrequencyWifiAnd3GRadioBtn.setChecked(true);
		}
	}

	private void updateSetupState() {
		if (driveSetupDone || DriveSyncManager.getInstance().isInitialized()) {
			showAdvancedSettings();
		} else {
			hideAdvancedSettings();
		}
	}

	private void updateLastSyncLabel() {
		// Statuses that the switch does not handle leave the label empty.
		String subLabel = "";
		long lastSyncTime = gallerySettings.getLastSync();

		switch (DriveSyncObserver.getSyncStatus(lastSyncTime)) {
			case NEVER_SYNCED:
				subLabel = getString(R.string.activity_gallery_settings_never_synced);
				break;

			case SYNCED_FAILED:
				subLabel = getString(R.string.activity_gallery_settings_sync_failed);
				break;

			case SYNCED_SUCCESSFUL:
				String dateTime = formatLastSync(lastSyncTime);
				subLabel = getString(R.string.activity_gallery_settings_latest_sync) + " " + dateTime;
				break;
		}

		mForceSyncElement.setSubLabel(subLabel);
	}

	private void showSyncingLabel() {
		mForceSyncElement.setSubLabel(getString(R.string.activity_gallery_settings_currently_syncing));
	}

	private String formatLastSync(long lastSync) {
		// Numeric date plus time, formatted for the device's locale.
		return DateUtils.formatDateTime(getApplicationContext(),
				lastSync,
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
	}

	private void showAdvancedSettings() {
		// The setup flag is saved only when it changes, so repeated refreshes do not cause writes.
		if (!gallerySettings.getIsSetup()) {
			gallerySettings.setIsSetup(true);
			gallerySettings.saveAsync();
		}

		mSetupSyncElement.setVisibility(View.GONE);
		mSetupSeparator.setVisibility(View.GONE);

		mFrequencyLabel.setVisibility(View.VISIBLE);
		mFrequencyNeverRadioBtn.setVisibility(View.VISIBLE);
		mFrequencyWifiOnlyRadioBtn.setVisibility(View.VISIBLE);
		mFrequencyWifiAnd3GRadioBtn.setVisibility(View.VISIBLE);

		mForceSyncUpperSep.setVisibility(View.VISIBLE);
		mForceSyncElement.setVisibility(View.VISIBLE);
		mRemovableContainer.setVisibility(View.VISIBLE);
	}

	private void hideAdvancedSettings() {
		if (gallerySettings.getIsSetup()) {
			gallerySettings.setIsSetup(false);
			gallerySettings.saveAsync();
		}

		mSetupSyncElement.setVisibility(View.VISIBLE);
		mSetupSeparator.setVisibility(View.GONE);

		mFrequencyLabel.setVisibility(View.GONE);
		mFrequencyNeverRadioBtn.setVisibility(View.GONE);
		mFrequencyWifiOnlyRadioBtn.setVisibility(View.GONE);
		mFrequencyWifiAnd3GRadioBtn.setVisibility(View.GONE);

		mForceSyncUpperSep.setVisibility(View.GONE);
		mForceSyncElement.setVisibility(View.GONE);
		mRemovableContainer.setVisibility(View.GONE);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// SAVE_CHANGES_REQUEST with RESULT_OK saves. DRIVE_SYNC_INTENT_ERROR retries Drive init
		// after the user grants access, or else hides the options and marks Drive as not
		// initialized. DRIVE_SETUP_DIALOG_ERROR with RESULT_OK keeps the screen. Every other case,
		// including a declined SAVE_CHANGES_REQUEST, finishes the activity.
		if (requestCode == SAVE_CHANGES_REQUEST && resultCode == RESULT_OK) {
			saveChanges();
		} else if (requestCode == DRIVE_SYNC_INTENT_ERROR) {
			if(resultCode == RESULT_OK) {
				executor.submit(driveInitRunnable);
			} else {
				handler.sendEmptyMessage(DRIVE_SETUP_FAILED);
				DriveSyncManager.getInstance().setInitialized(false);
			}

		} else if (requestCode == DRIVE_SETUP_DIALOG_ERROR && resultCode == RESULT_OK) {
			// stay on the settings screen
		} else {
			finish();
		}
	}

	private void showInformDialog(String message) {
		Intent intent = new Intent(ActivityAdvancedSettingsGallery.this, InformDialogActivity.class);
		intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
		startActivityForResult(intent, DRIVE_SETUP_DIALOG_ERROR);
	}


	/**
	 * Expands the removable container below the frequency options.
	 */
	private void expandRemovableContainer() {
		mRemovableContainer.setVisibility(View.VISIBLE);
		Animations.ExpandCollapseAnimation expandAnimation =
				new Animations.ExpandCollapseAnimation( mRemovableContainer, 300, 0 );
		// The animation's start height is 1.25 times the save button's current height; for
		// example, a 96 px button gives 120 px.
		final int MAGIC_NUMBER = (int) (1.25 * mSaveBtn.getHeight());
		expandAnimation.setStartHeight(MAGIC_NUMBER);
		mRemovableContainer.startAnimation(expandAnimation);
	}

	/**
	 * Collapses the removable container below the frequency options.
	 */
	private void collapseRemovableContainer() {
		Animations.ExpandCollapseAnimation collapseAnimation =
				new Animations.ExpandCollapseAnimation( mRemovableContainer, 300, 1 );
		mRemovableContainer.startAnimation(collapseAnimation);
	}

	/**
	 * Message codes handled by GalleryHandler.
	 */
	private final static int DRIVE_SETUP_COMPLETED = 3;
	private final static int DRIVE_SETUP_FAILED = 4;

	/**
	 * Request codes compared against requestCode in onActivityResult.
	 */
	private final static int SAVE_CHANGES_REQUEST = 1;
	private final static int DRIVE_SYNC_INTENT_ERROR = 5;
	private final static int DRIVE_SETUP_DIALOG_ERROR = 6;

	/**
	 * Applies Drive setup results to the views; messages come from driveInitRunnable on the worker
	 * thread and from onActivityResult.
	 */
	private static class GalleryHandler extends WeakActivityHandler<ActivityAdvancedSettingsGallery> {
		public GalleryHandler(ActivityAdvancedSettingsGallery activity) {
			super(activity);
		}

		@Override
		protected void handleActivityMessage(ActivityAdvancedSettingsGallery activity, Message msg) {
			switch (msg.what) {
				case DRIVE_SETUP_COMPLETED:
					activity.showAdvancedSettings();
					// Showing the advanced settings makes the container visible, so it is
					// collapsed again when Never is selected.
					if (activity.mFrequencyNeverRadioBtn.isChecked()) activity.collapseRemovableContainer();
					break;

				case DRIVE_SETUP_FAILED:
					activity.hideAdvancedSettings();
					break;
				default:
					break;
			}
		}
	}

	/** Updates the sync label and setup state on Drive sync broadcasts. */
	private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Intents without an action are ignored.
			if (action == null) return;

			if (action.equals(DriveSyncObserver.syncStartedAction)) {
				showSyncingLabel();

			} else if (action.equals(DriveSyncObserver.driveStatusUpdateAction)) {
				// A status update may mean that setup finished or failed, so the setup visibility,
				// the label and the container are all recomputed.
				updateSetupState();
				updateLastSyncLabel();
				if (mFrequencyNeverRadioBtn.isChecked() && mRemovableContainer.getVisibility() == View.VISIBLE) {
					collapseRemovableContainer();
				}

			}
		}
	};

	/**
	 * Runs on the executor thread. A true result from init posts DRIVE_SETUP_COMPLETED, while a
	 * false one only logs and leaves the screen as it is.
	 */
	private final Runnable driveInitRunnable = new Runnable() {
		@Override
		public void run() {
			AppLog.logDebugWithTag(logTag, "initGoogleDriveRunnable");

			try {
				if (DriveSyncManager.getInstance().init(getApplicationContext())) {
					AppLog.logDebugWithTag(logTag, "Drive is init!");
					// Drive is ready.
					handler.sendEmptyMessage(DRIVE_SETUP_COMPLETED);

				} else {
					AppLog.logDebugWithTag(logTag, "Drive could not be initialized.");

				}
			} catch (UserRecoverableAuthIOException userRecoverableException) {
				// When Drive needs user consent, the consent screen is started for
				// DRIVE_SYNC_INTENT_ERROR, so onActivityResult can either retry init or give up.
				AppLog.logDebugWithTag(logTag, "Requesting user permission to access GDrive");

				// Prompt the user to grant us the appropriate Drive permissions.
				DriveSyncManager.enableFullSync();
				ActivityAdvancedSettingsGallery.this.startActivityForResult(
						userRecoverableException.getIntent(),
						DRIVE_SYNC_INTENT_ERROR
				);
			}
		}
	};

}

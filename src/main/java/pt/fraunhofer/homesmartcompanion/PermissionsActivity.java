/*
 * Drives the app's first-run setup: it finds which manifest permissions are still missing, shows
 * an explanation dialog, and then walks through the special permissions one at a time before
 * requesting all runtime permissions in a single batch. Each step starts a dialog, a system screen
 * or a permission request with its own request code, and the result callbacks resume the chain
 * through requestNextPermission. When no permission is missing at start, it goes straight to the
 * agreements check. Any denial leads to a dialog that ends the process, while success ends in a
 * full app restart. The static helpers let other code check whether setup is still needed.
 */
package pt.fraunhofer.homesmartcompanion;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.couch.IAgreementsDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.dialogs.PermissionsNotGrantedDialog;
import pt.fraunhofer.homesmartcompanion.privacy.AgreementsDialogActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class PermissionsActivity extends AppCompatActivity {
	private static final String LOG_TAG = PermissionsActivity.class.getSimpleName();
	/**
	 * Runtime permissions still ungranted; they are requested together and cleared only after the
	 * whole batch succeeds.
	 */
	private final LinkedList<String> permissionsToRequest = new LinkedList<>();
	/**
	 * Special permissions that still need a system settings screen, consumed front-first by
	 * requestNextPermission.
	 */
	private final LinkedList<String> pendingSpecialPermissions = new LinkedList<>();
	private final SharedPreferences preferences = SmartCompanionApplication.preferences;
	/**
	 * Set by askAgreements; the static hasUnacceptedAgreements fetches its own copy instead of
	 * using this field.
	 */
	private IAgreementsDocument agreementsDocument;

	/**
	 * Sorts each requested permission into one of the two queues. A special permission is queued
	 * only when it is still missing, and needsPermission rejects every special one, so no name
	 * lands in both queues. BIND_ACCESSIBILITY_SERVICE lands in neither. If the package lookup
	 * fails, the activity stays open with nothing started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.logDebugWithTag(LOG_TAG, "PermissionsActivity onCreate");

		try {
			final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_PERMISSIONS);

			final List<String> requestedPermissions = getRequestedPermissions(pInfo);

			if (requestedPermissions.size() > 0) {
				for (final String permission : requestedPermissions) {
					if (isSpecialPermissionGranted(this, permission)) {
						pendingSpecialPermissions.add(permission);

					} else if (needsPermission(this, permission)) {
						permissionsToRequest.add(permission);
					}
				}
			}

			if (permissionsToRequest.isEmpty() && pendingSpecialPermissions.isEmpty()) {
				askAgreements();
			} else {
				showAcceptAllDialog();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the single runtime batch, request code 250. One denial, for example results
	 * [GRANTED, DENIED], opens the not-granted dialog. An empty result array is treated like full
	 * success. The queue is cleared before moving on so that requestNextPermission reaches
	 * launchMainApp instead of requesting the same batch again.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
	                                       final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 250:
				if (grantResults.length > 0) {
					for (final int grantResult : grantResults) {
						if (grantResult == PackageManager.PERMISSION_DENIED) {
							showPermissionsNotGrantedDialog();
							return;
						}
					}
					permissionsToRequest.clear();
					requestNextPermission();
				} else {
					permissionsToRequest.clear();
					requestNextPermission();
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown request code");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code is ignored, which leaves the flow waiting with nothing started.
		if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
			switch (requestCode) {
				case 894:
					if (resultCode == RESULT_OK) {
						AppLog.logDebugWithTag(LOG_TAG, "Agreements accepted");
						launchMainApp();

					} else {
						AppLog.logDebugWithTag(LOG_TAG, "Agreements not accepted");
						finish();
					}
					break;
				case 110:
					// The user has dismissed the accept-all explanation, so the queued permissions
					// start with the first special one.
					requestNextPermission();
					break;
				case 339:
					break;
				case 380:
					AppLog.logDebugWithTag(LOG_TAG, "Not all permissions were granted. Closing app.");
					// If the user chose settings, the app details screen is opened before the
					// process exits, so the user can grant permissions there by hand.
					if (data.hasExtra(PermissionsNotGrantedDialog.EXTRA_BUTTON_GO_TO_SETTINGS_PRESSED)
							&& data.getBooleanExtra(
							PermissionsNotGrantedDialog.EXTRA_BUTTON_GO_TO_SETTINGS_PRESSED, false)) {
						//launches system settings for the app to manually enable all permissions
						final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						final Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
					finish();
					// Exits the process after finish so that setup starts again from scratch on
					// the next launch.
					System.exit(0);
					break;
				case 280:
					// The explanation dialog for writing system settings is closed, so the
					// matching system screen opens next.
					requestWriteSettingsAccess();
					break;
				case 568:
					// The settings screen's result code does not say whether access was granted,
					// so canWrite is checked again here.
					if (!needsWriteSettings(this)) {
						requestNextPermission();
					} else {
						showPermissionsNotGrantedDialog();
					}
					break;
				case 950:
					requestOverlayPermission();
					break;
				case 748:
					// Re-checks overlay access after the system screen returns, for the same
					// reason as with write settings.
					if (!needsOverlayPermission(this)) {
						requestNextPermission();
					} else {
						showPermissionsNotGrantedDialog();
					}
					break;
				default:
					throw new IllegalArgumentException("Unknown request code");
			}
		}
	}

	public static boolean needsPermission(final Context context, final String permission) {
		//special permissions are checked separately
		return !isSpecialPermission(permission) && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Despite its name, this returns true when the special permission is still missing, for
	 * example when canWrite is false on API 23 or higher. It returns false for accessibility
	 * binding and for every non-special name.
	 */
	private static boolean isSpecialPermissionGranted(final Context context, final String permission) {
		switch (permission) {
			case Manifest.permission.WRITE_SETTINGS:
				return needsWriteSettings(context);
			case Manifest.permission.SYSTEM_ALERT_WINDOW:
				return needsOverlayPermission(context);
			case Manifest.permission.BIND_ACCESSIBILITY_SERVICE:
				return false;
			default:
				return false;
		}
	}

	public static boolean isSpecialPermission(final String permission) {
		return (permission.equals(Manifest.permission.WRITE_SETTINGS) ||
				permission.equals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE) ||
				permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW));
	}

	/**
	 * Each call handles at most one step. A special permission leads through a dialog whose result
	 * calls back in here, so the queue drains across several activity results.
	 */
	private void requestNextPermission() {
		// Handle special permissions first
		if (!pendingSpecialPermissions.isEmpty()) {
			final String permission = pendingSpecialPermissions.pop();
			handleSpecialPermission(permission);
		} else if (!permissionsToRequest.isEmpty()) {
			// Handle runtime permissions if there are any
			requestRuntimePermissions();
		} else {
			// Both categories are empty: initialize the application
			launchMainApp();
		}
	}

	private void requestRuntimePermissions() {
		// Runtime permissions
		if (permissionsToRequest.size() > 0) {
			// Requests every queued name at once; the answer arrives in onRequestPermissionsResult
			// with code 250.
			ActivityCompat.requestPermissions(this,
					permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
					250);
		} else {
			launchMainApp();
		}
	}

	/**
	 * Checks again whether the permission is missing before prompting, because it may have been
	 * granted since onCreate queued it. If nothing needs asking, it moves straight on to the next
	 * step.
	 */
	private void handleSpecialPermission(final String permission) {
		switch (permission) {
			case Manifest.permission.WRITE_SETTINGS:
				if (needsWriteSettings(this)) {
					showWriteSettingsDialog();
				} else {
					requestNextPermission();
				}
				break;
			case Manifest.permission.SYSTEM_ALERT_WINDOW:
				if (needsOverlayPermission(this)) {
					showSystemAlertWindowDialog();
				} else {
					requestNextPermission();
				}
				break;
			default:
				requestNextPermission();
				break;
		}
	}

	/**
	 * On first launch, all three agreement flags are reset to false before they are checked. Only
	 * the EULA and the policy decide whether the dialog (code 894) appears; the marketing flag
	 * does not.
	 */
	private void askAgreements() {
		Log.d(LOG_TAG, "askAgreements() called");
		agreementsDocument = SettingsManager.getInstance().getRepository().getAgreementsDocument();
		// If this is the first launch, then ensure the agreements are marked as not accepted
		if (preferences.getBoolean("PREF_FLAG_FIRST_LAUNCH", false)) {
			agreementsDocument.setEulaAccepted(false);
			agreementsDocument.setPolicyAccepted(false);
			agreementsDocument.setMarketingAccepted(false);

		}
		if (SubscriptionDefaults.features.isAgreementsEnabled() && (!agreementsDocument.isEulaAccepted() || !agreementsDocument.isPolicyAccepted())) {
			AppLog.logDebugWithTag(LOG_TAG, "Starting app and not accepted: at least 1 agreement unchecked, launching agreements dialog");
			final Intent intent = new Intent(this, AgreementsDialogActivity.class);
			startActivityForResult(intent, 894);

		} else {
			launchMainApp();
		}
	}

	/**
	 * Finishes this activity, starts the package's launch intent as a new task that clears the
	 * top, and then kills the process. The app therefore comes back as a fresh process.
	 */
	private void launchMainApp() {
		AppLog.logDebugWithTag(LOG_TAG,
				"Finished requesting permissions and agreements acceptance. Initializing application.");
		finish();

		final Context context = getBaseContext();
		final Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mStartActivity);
		System.exit(0);
	}

	/**
	 * Request code 110; its result starts the permission chain.
	 */
	private void showAcceptAllDialog() {
		final Intent intent = new Intent(this, InformDialogActivity.class);
		intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.permissions_accept_all_dialog_text,
				getString(R.string.app_name_spaced)));
		startActivityForResult(intent, 110);
	}

	/**
	 * Request code 380; its result ends the app.
	 */
	private void showPermissionsNotGrantedDialog() {
		final Intent intent = new Intent(PermissionsActivity.this, PermissionsNotGrantedDialog.class);
		startActivityForResult(intent, 380);
	}

	private void showWriteSettingsDialog() {
		final Intent intent = new Intent(this, InformDialogActivity.class);
		intent.putExtra(InformDialogActivity.EXTRA_MESSAGE,
				getString(R.string.permissions_write_system_settings_dialog_text,
						getString(R.string.app_name_spaced)));
		startActivityForResult(intent, 280);
	}

	/**
	 * Called only once needsWriteSettings has seen API 23 or higher, which is what the annotation
	 * assumes.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestWriteSettingsAccess() {
		final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		startActivityForResult(intent, 568);
	}

	/**
	 * Below API 23 this permission is granted at install time, so it counts as never needed.
	 */
	private static boolean needsWriteSettings(final Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context);
	}

	private void showSystemAlertWindowDialog() {
		final Intent intent = new Intent(this, InformDialogActivity.class);
		intent.putExtra(InformDialogActivity.EXTRA_MESSAGE,
				getString(R.string.permissions_system_alert_window_dialog_text,
						getString(R.string.app_name_spaced)));
		startActivityForResult(intent, 950);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestOverlayPermission() {
		final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		startActivityForResult(intent, 748);
	}

	/**
	 * Returns a modifiable copy of the manifest's requested permissions, so the removal below
	 * leaves the package info untouched.
	 */
	private static List<String> getRequestedPermissions(final PackageInfo info) {
		final ArrayList<String> permissions = new ArrayList<>(Arrays.asList(info.requestedPermissions));
		AppLog.logDebugWithTag(LOG_TAG, "Requested permissions: " + Arrays.toString(permissions.toArray(new String[0])));
		// On API 26 and below, FOREGROUND_SERVICE is dropped so it is never checked or requested.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
			permissions.remove(Manifest.permission.FOREGROUND_SERVICE);
		}

		AppLog.logDebugWithTag(LOG_TAG, "Final permissions: " + Arrays.toString(permissions.toArray(new String[0])));
		return permissions;
	}

	/**
	 * Below API 23 overlay access is never treated as missing.
	 */
	private static boolean needsOverlayPermission(final Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
	}

	/**
	 * With includeSpecial false, only runtime permissions count, since needsPermission skips every
	 * special one. It returns true on the first missing permission, and false when none are
	 * missing or the package lookup fails.
	 */
	public static boolean hasMissingPermissions(Context context, boolean includeSpecial) {
		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);

			final List<String> requestedPermissions = getRequestedPermissions(info);

			if (requestedPermissions.size() > 0) {
				for (final String permission : requestedPermissions) {
					if ((includeSpecial && isSpecialPermissionGranted(context, permission)) || needsPermission(context, permission)) {
						//at least one permission missing
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean hasUnacceptedAgreements() {
		IAgreementsDocument agreementsDocument = SettingsManager.getInstance().getRepository().getAgreementsDocument();
		// Returns true only when agreements are enabled and either the EULA or the policy is
		// unaccepted.
		return SubscriptionDefaults.features.isAgreementsEnabled() && (!agreementsDocument.isEulaAccepted() || !agreementsDocument.isPolicyAccepted());
	}

	public static boolean hasAnyMissingPermission(Context context) {
		return hasMissingPermissions(context, true);
	}

	/**
	 * True when this activity's flow still has work to do, either a missing permission of any kind
	 * or an unaccepted EULA or policy.
	 */
	public static boolean needsSetup(Context context) {
		return hasAnyMissingPermission(context) || hasUnacceptedAgreements();
	}
}

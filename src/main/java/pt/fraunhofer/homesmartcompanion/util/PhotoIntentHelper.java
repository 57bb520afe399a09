/*
 * Starts photo picking or capture, choosing between the app's own gallery and camera screens and
 * the system intents. When the GALLERY or CAMERA entry in the application's apps holder is active,
 * an in-app activity is started with its own extras and request code. Otherwise a GET_CONTENT or
 * IMAGE_CAPTURE intent goes through launchIntentIfAvailable, which checks for a handler first and
 * shows an information dialog when none exists. createPhotoIntent makes the same choice but only
 * builds the intent.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import pt.fraunhofer.camera.ui.GalleryActivity;
import pt.fraunhofer.camera.ui.PhotoForResultActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class PhotoIntentHelper {

	private static final String logTag = "f";

	private static Intent createGetContentIntent() {
		// Limits the picker to local image content of any subtype.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.setType("image/*");

		return intent;
	}

	private static Intent createImageCaptureIntent() {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

    public static boolean launchIntentIfAvailable(Activity activity, Intent intent, int requestCode) {

		// The return value reports only whether some activity can handle the intent. Only a
		// GET_CONTENT or an image capture intent is actually started.
		if(activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            // Only GET_CONTENT and image capture intents are started here
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_GET_CONTENT)
                    || TextUtils.equals(intent.getAction(), MediaStore.ACTION_IMAGE_CAPTURE)) {
                activity.startActivityForResult(intent, requestCode);
            }
			// Logged whenever a handler exists, even for an action that was not started above.
			AppLog.logDebugWithTag(logTag, "Intent action available. Launching... " + intent.getAction());
			return true;
		}
		else {
			showNoAppDialog(activity);
			AppLog.logDebugWithTag(logTag, "Intent unavailable (!) for action: " + intent.getAction());
			return false;
		}
	}

    /**
     * ie invoked when no application can handle the intent
     */
	private static void showNoAppDialog(Activity activity) {
		// Starts the dialog as a plain activity, so the caller gets no result for its request code
		// when no app is found.
		Intent intent = new Intent(activity, InformDialogActivity.class);
		intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_warning_no_app);
		intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
		activity.startActivity(intent);
	}

	public static void pickPhoto(Activity activity, int requestForPickCode, int requestForIntentCode){
        // findApp is called with false as its second argument in every lookup here. An active
        // gallery app handles the pick under requestForPickCode, while the system picker path uses
        // requestForIntentCode, so result handling must check both codes.
        if (SmartCompanionApplication.getAppsHolder().findApp(Integer.valueOf(AppIds.GALLERY), false).isActive()){
            Intent intent = new Intent(activity, GalleryActivity.class);
            intent.putExtra("PHOTO_PICK_EXTRA", true);

            activity.startActivityForResult(intent, requestForPickCode);
        } else {
            launchIntentIfAvailable(activity, createGetContentIntent(), requestForIntentCode);
        }
    }

	public static void pickOrCapturePhoto(Activity activity, boolean isPicking, Boolean saveToGallery, Integer desiredSquare, int requestForPickCode, int requestForIntentCode, int requestForCapturePhotoCode){
        // The picking branch does exactly what pickPhoto does.
        if (isPicking){
            if (SmartCompanionApplication.getAppsHolder().findApp(Integer.valueOf(AppIds.GALLERY), false).isActive()){
                Intent intent = new Intent(activity, GalleryActivity.class);
                intent.putExtra("PHOTO_PICK_EXTRA", true);

                activity.startActivityForResult(intent, requestForPickCode);
            } else {
                launchIntentIfAvailable(activity, createGetContentIntent(), requestForIntentCode);
            }
        } else {
			if (SmartCompanionApplication.getAppsHolder().findApp(Integer.valueOf(AppIds.CAMERA), false).isActive()){
                Intent intent = new Intent(activity, PhotoForResultActivity.class);
                intent.putExtra("requires_preview_dialog", true);

				// A null saveToGallery is sent as false, so the extra is always present here,
				// unlike in createPhotoIntent.
				if (saveToGallery != null){
					intent.putExtra("requires_save_gallery", saveToGallery);
				} else {
					intent.putExtra("requires_save_gallery", false);
				}

                // The square size extra is added only when a size is given.
                if (desiredSquare != null){
                    intent.putExtra("desired_square_res", desiredSquare);
                }

                // Capture results arrive under requestForCapturePhotoCode from the in-app camera
                // but under requestForIntentCode from the system handler.
                activity.startActivityForResult(intent, requestForCapturePhotoCode);
			} else {
				// With the camera app disabled, the system capture handler takes the photo, or the
				// no-app dialog is shown.
				launchIntentIfAvailable(activity, createImageCaptureIntent(), requestForIntentCode);
			}
		}
    }

    /**
     * Builds the intent without starting it and does no handler check, so the caller must make
     * sure a system intent can be resolved before starting it.
     */
    public static Intent createPhotoIntent(Context context, boolean isPicking, Boolean saveToGallery, Integer desiredSquare){
        if (isPicking){
            if (SmartCompanionApplication.getAppsHolder().findApp(Integer.valueOf(AppIds.GALLERY), false).isActive()){
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putExtra("PHOTO_PICK_EXTRA", true);

                return intent;
            } else {
                return createGetContentIntent();
            }
        } else {
            if (SmartCompanionApplication.getAppsHolder().findApp(Integer.valueOf(AppIds.CAMERA), false).isActive()){
                Intent intent = new Intent(context, PhotoForResultActivity.class);
                intent.putExtra("requires_preview_dialog", true);

                // Here a null saveToGallery leaves the extra out entirely.
                if (saveToGallery != null){
                    intent.putExtra("requires_save_gallery", saveToGallery);
                }

                if (desiredSquare != null){
                    intent.putExtra("desired_square_res", desiredSquare);
                }

                return intent;
            } else {
                return createImageCaptureIntent();
            }
        }
    }
}

/*
 * Sends the selected gallery items by email to each chosen contact, working on the IntentService
 * worker thread. The Intent must carry both a parcelable list of GalleryItem and a string list of
 * contacts; if either is missing, the service throws. For each contact, one email with the user's
 * name in the subject and body is queued on the application's email manager. Large selections are
 * sent as a single zip file written to a cache directory, and individual file attachments are the
 * fallback.
 */
package pt.fraunhofer.camera;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.List;

import pt.fraunhofer.camera.ui.GalleryContactList;
import pt.fraunhofer.guide_me.util.ZipUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.Email;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ShareItemsIntentService extends IntentService {
    private static final String TAG = ShareItemsIntentService.class.getSimpleName();

    public ShareItemsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both lists come from extras that use the key constants defined in GalleryContactList.
        List<GalleryItem> selectedGalleryItems = intent.getParcelableArrayListExtra(GalleryContactList.ITEMS_URI_EXTRA);
        List<String> selectedContacts = intent.getStringArrayListExtra(GalleryContactList.SELECTED_CONTACTS_EXTRA);

        if(selectedGalleryItems == null)
            throw new IllegalArgumentException("selectedGalleryItems can't be null.");
        if(selectedContacts == null)
            throw new IllegalArgumentException("selectedContacts can't be null.");

        sendEmails(selectedContacts, selectedGalleryItems);
    }

    /**
     * Send Emails to selected contacts with all attachments
     *
     * @param selectedContacts list of selected contacts
     * @param  selectedGalleryItems list of selected gallery item
     */
    private void sendEmails(List<String> selectedContacts, List<GalleryItem> selectedGalleryItems) {
        // The user's name from the personal-information settings is filled into both the subject
        // and body templates.
        final String familyMemberName = SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName();
        // Let's make sure subject and text are formed.
        String subject = getString(R.string.shared_items_email_subject, familyMemberName);
        String text = getString(R.string.shared_items_email_body, familyMemberName);

        // The attachments are rebuilt on each pass, so every contact gets a zip file of its own,
        // with its own millisecond-stamped name.
        for (int i = 0; i < selectedContacts.size(); i++) {
            // Prepare the attachments
            Email.Attachment[] attachments = null;
            // Zip files if there are many items
            if (selectedGalleryItems.size() > 8){
                final long start = System.currentTimeMillis();
                attachments = zipAttachments(selectedGalleryItems);
                final long end = System.currentTimeMillis() - start;
                AppLog.logDebugWithTag(TAG, "ZIPP TIME = " + end);
            }
            
            // This covers both the small-selection case and a failed zip, because zipAttachments
            // returns null on failure.
            if(attachments == null){
                final long start = System.currentTimeMillis();
                attachments = buildAttachments(selectedGalleryItems);
                final long end = System.currentTimeMillis() - start;
                AppLog.logDebugWithTag(TAG, "RUNN TIME = " + end);
            }

            Email email = new Email(subject, text, selectedContacts.get(i), attachments);
            // Emails are only enqueued here; the actual sending happens in the email manager, not
            // in this service.
            SmartCompanionApplication.emailManager.enqueue(email);
        }
    }

    /**
     * Zip files in selectedGalleryItems
     *
     * @param selectedGalleryItems list of selected gallery item
     * @return Attachment if succeeds or else null
     */
    private Email.Attachment[] zipAttachments(List<GalleryItem> selectedGalleryItems) {
        // The file array lines up index for index with the item list. A null item is logged and
        // skipped, leaving its slot null.
        File[] filesToCompress = new File[selectedGalleryItems.size()];

        // get the files to be compressed
        for (int i = 0; i < selectedGalleryItems.size(); i++) {
            GalleryItem galleryItem = selectedGalleryItems.get(i);
            if (galleryItem == null) {
                AppLog.logErrorWithTag(TAG, "GalleryItem cannot be null!. Email not sent");
                continue;
            }

            filesToCompress[i] = new File(galleryItem.getPath());
        }

        // Create the ZIP file
        File cacheDir;
        // External cache storage is used when it is mounted; otherwise the app's internal cache
        // directory is used.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            cacheDir = getExternalCacheDir();
        } else {
            cacheDir = getCacheDir();
        }
        // A millisecond timestamp keeps zip names distinct, for example
        // "attachment_1700000000000.zip".
        final String zipName = "attachment_" + System.currentTimeMillis() + ".zip";

        String zipPath;
        // Add the attachment generated from the zipped files
        if (cacheDir != null){
            File zippedFile = ZipUtils.zipFiles(filesToCompress, cacheDir.getAbsolutePath() + "/" + zipName);

            // A null result from ZipUtils, or a missing cache directory, makes this method return
            // null, so the caller falls back to separate attachments.
            if (zippedFile == null) {
                Log.w(TAG, "Could not compress file!");
                return null;
            }

            zipPath = zippedFile.getAbsolutePath();
        } else return null;

        return new Email.Attachment[] { new Email.Attachment(zipName, zipPath, true)};
    }

    /**
     * Build Attachments from files
     *
     * @param  selectedGalleryItems list of selected gallery item
     * @return Attachment
     */
    private Email.Attachment[] buildAttachments(List<GalleryItem> selectedGalleryItems) {
        // Add the attachments
        Email.Attachment[] attachments = new Email.Attachment[selectedGalleryItems.size()];

        int selectedGalleryItemsSize = selectedGalleryItems.size();
        for (int i = 0; i < selectedGalleryItemsSize; i++) {
            GalleryItem galleryItem = selectedGalleryItems.get(i);
            if (galleryItem == null) {
                AppLog.logErrorWithTag(TAG, "GalleryItem cannot be null!. Email not sent");
                continue;
            }
            // Add the attachments
            String filePath = galleryItem.getPath();
            // The display name is the item's folder plus the extension taken from the last dot in
            // the path. For example, the path "/x/IMG_1.jpg" in folder "Camera" becomes
            // "Camera.jpg".
            String extension = filePath.substring(filePath.lastIndexOf('.'));
            String displayFileName = galleryItem.getFolder() + extension;
            attachments[i] = new Email.Attachment(displayFileName, filePath);
        }

        return attachments;
    }
}

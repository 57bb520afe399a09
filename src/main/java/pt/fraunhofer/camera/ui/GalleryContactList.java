/*
 * Reads gallery items from its launching intent and lets the user pick contacts. On confirmation
 * it hands the items and the chosen contacts' email addresses to a background sharing service,
 * then shows a status dialog and closes with RESULT_OK. onCreate must find the items extra, or the
 * activity finishes at once, because showList needs galleryItems to be set. An empty selection
 * only shows an inform dialog and keeps the list open.
 */
package pt.fraunhofer.camera.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.agenda.domain.pojo.Contact;
import pt.fraunhofer.camera.GalleryItem;
import pt.fraunhofer.camera.ShareItemsIntentService;
import pt.fraunhofer.contacts.list.ContactsSelectableList;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Contact list that shares the gallery items received through its intent with the selected
 * contacts, using {@link ShareItemsIntentService}.
 */
public class GalleryContactList extends ContactsSelectableList {

    private static final String TAG = "GalleryContactList";

    /**
     * Filled from the launching intent in onCreate. It stays null only when the activity is
     * already finishing.
     */
    private List<GalleryItem> galleryItems = null;

    /**
     * Prefixed with TAG, this key is used both to read the items from the launching intent and to
     * pass them on to the service.
     */
    public static final String ITEMS_URI_EXTRA = TAG + ".ITEMS_URI_EXTRA";

    /**
     * Under this key the service receives email strings, not Contact objects.
     */
    public static final String SELECTED_CONTACTS_EXTRA = TAG + ".SELECTED_CONTACTS_EXTRA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this extra there is nothing to share, so the activity finishes immediately.
        // Otherwise copying the null list in showList would throw.
        galleryItems = getIntent().getParcelableArrayListExtra(ITEMS_URI_EXTRA);
        if (galleryItems == null) {
            AppLog.logErrorWithTag(TAG, "Image/video uri must be sent through this activity's intent!");
            finish();
        }
    }

    @Override
    protected void onConfirmSelection() {
        showList();
    }

    private void showList() {
        Contact[] contacts = getSelectedContacts();

        // If selected contacts is empty then display the proper message
        if (contacts.length == 0) {
            Intent intent = new Intent(this, InformDialogActivity.class);
            intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_no_contacts_selected_text);
            intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
            startActivity(intent);
            // Returning here skips the service and finish(), so the user can pick contacts again.
            return;
        }

        Intent shareIntent = new Intent(getApplicationContext(), ShareItemsIntentService.class);
        // The items are copied into an ArrayList because the extra needs one, whatever List type
        // the field holds.
        shareIntent.putParcelableArrayListExtra(ITEMS_URI_EXTRA, new ArrayList<>(galleryItems));
        // Only each contact's email is forwarded. For example, three selected contacts give a
        // three-element list of addresses, in the order getSelectedContacts returned them.
        ArrayList<String> selectedContacts = new ArrayList<>(contacts.length);
        for(Contact s: contacts){
            selectedContacts.add(s.getEmail());
        }
        shareIntent.putStringArrayListExtra(SELECTED_CONTACTS_EXTRA, selectedContacts);
        startService(shareIntent);

        // The status dialog is started before finish() so feedback stays visible after this list
        // closes.
        showEmptyState();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Informs the user that the email is being sent, or that there is no Internet connection.
     */
    private void showEmptyState() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        // Connectivity only decides which message is shown. The sharing service has already been
        // started either way.
        if (!NetworkUtils.isNetworkConnected(this)) {
            intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_no_internet_available);
            intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        } else {
            intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_sending_email);
        }
        startActivity(intent);
    }
}

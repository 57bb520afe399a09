/*
 * Shows, edits or creates one device contact as a list of detail rows, which ContactDetailsAdapter
 * builds from the contact id passed in the launching intent. Edits run through a chain of
 * sub-activities started for a result: the options menu, name, number and e-mail entry, the
 * category chooser, photo pickers and question dialogs. onActivityResult dispatches on request
 * code and result code to change the adapter's pending detail, photo or name, or to save or
 * delete. The mode, contactId, hasPhoto, phoneList and caregiverType fields are shared by these
 * handlers and decide which branch runs. Saving writes through the adapter, rebuilds the list from
 * the provider, then brings the launcher shortcut and the caregiver and emergency settings in line
 * with the saved data.
 */
package pt.fraunhofer.contacts.details;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.camera.ui.PhotoTypeDialogActivity;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ContactsProviderUtils.ContactDataRow;
import pt.fraunhofer.contacts.util.DividerItemDecoration;
import pt.fraunhofer.contacts.util.EnhancedQuestionDialogActivity;
import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsEmergency;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IEmergencySettings;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.homesmartcompanion.util.LauncherUtils;
import pt.fraunhofer.homesmartcompanion.util.PhotoIntentHelper;
import pt.fraunhofer.messages.ui.WriteMessageActivity;
import pt.fraunhofer.smartcompanion.lib.activities.ScActionButtonLinearLayoutSlidingActivity;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.Phone;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.OptionDialog;

public class ContactDetailsActivity extends FragmentActivity {
    
    /**
     * Also the prefix of NAME_EXTRA, so changing it changes the result extra key that callers
     * read.
     */
    private final static String TAG = "ContactDetailsActivity";
    
    /**
     * Built on the thread that creates the activity; refreshRunnable is posted to it so the list
     * is rebuilt after the current callback has returned.
     */
    private final Handler handler = new Handler();

    /**
     * Replaced by a new instance on every refresh, so handlers always act on the current one. It
     * is null until the create branch of onCreate builds it or refreshRunnable first runs; setMode
     * and the result handlers dereference it.
     */
    private ContactDetailsAdapter adapter;

    /**
     * Passed to queryDataItems as the filter for rows; it stays null unless configureForCall sets
     * it to the phone item type.
     */
    private String mimeType;

    // 0 = view, 1 = edit, 2 = create
    private int mode = 0;

    /**
     * Looked up in onStart from contactId. A non-null value sends a false flag to the adapter,
     * blocks deletion in confirmDelete and makes updateCaregiver act after a save.
     */
    private CaregiversManager.CaregiverType caregiverType;

    private ImageLoader imageLoader;

    @BindView(R.id.activity_header) protected ActivityHeader mHeader;

    @BindView(R.id.recycler_content) protected RecyclerView mRecyclerView;
    
    /**
     * The text, icon and meaning of this button change with the mode: save in edit or create,
     * options in view, change in the caregiver flow. saveClick branches on the same state.
     */
    @BindView(R.id.first_option) protected FlatButton mFirstButton;
    
    @BindView(R.id.second_option) protected FlatButton mSecondButton;
    
    /**
     * Chooses what photoClickListener opens: false goes straight to the picker, true opens the
     * dialog that offers replacing or removing the photo. Photo results set it, and so does the
     * provider check made when edit mode starts.
     */
    private boolean hasPhoto = false;

    /**
     * Holds the value "ContactDetailsActivity.name"; saveContact puts the saved name under this
     * key in its result intent.
     */
    public static final String NAME_EXTRA = TAG + ".name";

    /**
     * One listener is reused; getTextListener refreshes its stored name before handing it out.
     */
    private TextEntryClickListener textListener = new TextEntryClickListener();

    /**
     * A negative value marks a contact not yet stored. onBackPressed and the save-changes result
     * use the sign to choose between going back to view mode and finishing.
     */
    private long contactId = -1;

    /**
     * Set only by configureForCall and passed to each new adapter.
     */
    private boolean phoneOnly = false;

    /**
     * Phone numbers of the contact, loaded in onCreate and reloaded in toggleLauncherShortcut.
     * applyPhoneSelection indexes it with the chooser's selected option, so its order must match
     * the list that showPhoneChooser displayed.
     */
    private List<ContactsProviderUtils.PhoneData> phoneList = new ArrayList<ContactsProviderUtils.PhoneData>();

    /**
     * Found once in onCreate and may be null; saveContact touches the launcher only when it is
     * set.
     */
    pt.fraunhofer.homesmartcompanion.launcher.buttons.ContactButton launcherButton;
    
    /**
     * Builds a fresh adapter from the provider instead of updating the old one, so any unsaved
     * edit or pending detail in the old adapter is dropped. Only the mimeType filter and the
     * phoneOnly flag narrow what is shown.
     */
    private final Runnable refreshRunnable = new Runnable() {
        public void run() {
            final ContentResolver resolver = getContentResolver();
            final Uri contactUri = ContactsProviderUtils.getLookupUri(resolver, contactId);
            // The third flag is true exactly when the contact is not a caregiver.
            adapter = new ContactDetailsAdapter(ContactDetailsActivity.this, imageLoader,
                    ContactsProviderUtils.queryDataItems(resolver, contactUri, mimeType),
                    caregiverType == null, phoneOnly);
            mRecyclerView.setAdapter(adapter);
        }
    };

    /**
     * Restores nothing from savedInstanceState; every field is rebuilt from the intent, and the
     * list itself is loaded later in onStart when in view mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_details_activity);
        ButterKnife.bind(this);
        LauncherHelper.applyStandardStatusBar(this);
        initImageLoader();

        final Intent intent = getIntent();
        // A missing extra yields -1, the same value as an unsaved contact.
        contactId = intent.getLongExtra("pt.fraunhofer.contacts.CONTACT_ID", -1);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.list_divider));
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // Create mode needs both a negative id and a name extra. createInsertIntent supplies -1L
        // and the name, so it always lands here; a negative id without a name falls through to the
        // view path.
        if (contactId < 0 && intent.hasExtra("pt.fraunhofer.contacts.CONTACT_NAME")) {
            // Create mode
            mode = 2;
            hasPhoto = false;
            mHeader.setTitle(getString(R.string.add_contact_option));
            
            // Starts from an empty row list and passes true for the flag that refreshRunnable
            // derives from caregiverType being null.
            adapter = new ContactDetailsAdapter(this, imageLoader, new ArrayList<ContactsProviderUtils.ContactDataRow>(), true, phoneOnly);
            adapter.setNewContactName(intent.getStringExtra("pt.fraunhofer.contacts.CONTACT_NAME"));
            mRecyclerView.setAdapter(adapter);

            // Create mode has nothing to view, so the first button starts as save.
            showSaveButton();

            // createInsertIntent stores the number under ContactsContract.Intents.Insert.PHONE,
            // whose value is "phone", which is the key read here.
            if (intent.hasExtra("phone")) {
                prefillPhone(intent.getStringExtra("phone"));
            }
        } else {
            // The caregiver extra holds a string resource id used as the title. RESULT_CANCELED is
            // set up front, so leaving by back reports cancel; only saveClick in view mode turns
            // it into RESULT_OK.
            if (contactId > -1 && intent.hasExtra("pt.fraunhofer.contacts.CAREGIVER_KEY")) {
                final int carecaregiverResId = intent.getIntExtra("pt.fraunhofer.contacts.CAREGIVER_KEY", -1);
                final String caregiver = getString(carecaregiverResId);
                mHeader.setTitle(caregiver);
                showCaregiverButton();
                setResult(Activity.RESULT_CANCELED);
            } else if (contactId > -1 && intent.hasExtra("pt.fraunhofer.contacts.CALL_KEY")) {
                configureForCall();
            }
            final ContentResolver resolver = getContentResolver();
            // Keeps only the number list, the second member of the returned pair; the first member
            // is ignored here.
            phoneList = ContactsProviderUtils.getPhoneData(resolver, ContactsProviderUtils.getLookupUri(resolver, contactId)).second;
        }

        // Runs in every mode, including create mode where contactId is still -1.
        launcherButton = LauncherUtils.findContactButton(contactId);
    }

    /**
     * Runs again each time the activity returns from a sub-activity. Clearing the image cache lets
     * a changed photo load again, and caregiverType is looked up anew in case the caregiver
     * settings changed in between.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (contactId > -1) {
            ContactsProviderUtils.clearImageCache(contactId);
            caregiverType = SmartCompanionApplication.caregivers.findCaregiverTypeByContact(contactId);
        }

        // Only view mode reloads; in edit or create mode the adapter holds unsaved edits that a
        // rebuild would throw away.
        if (mode == 0) {
            ContactsProviderUtils.requestSync(this);
            handler.post(refreshRunnable);
        }
    }

    /**
     * With RESULT_OK, the switch keys on the request code of the activity that returned. Other
     * result codes arrive from the photo dialog (request 3), the photo picker (5), the
     * save-changes question (2) and the caregiver phone chooser (12), and the else-if chain below
     * handles those pairs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                // Request 17020 comes from showContactOptions; handlePhotoResult reads the chosen
                // menu index.
                case 17020:
                    // contact options menu
                    handlePhotoResult(intent);
                    break;
                case 4:
                case 5:
                    // Requests 4 and 5 return a file path extra; a result without it is ignored.
                    if (!intent.hasExtra("result_image_path")) {
                        return;
                    }
                    ContactsProviderUtils.clearImageCache(contactId);
                    // The second argument is true only for request 4; the third marks the value as
                    // a file path rather than a URI, which is why the URI cases below pass false.
                    adapter.setPhoto(intent.getStringExtra("result_image_path"), requestCode == 4, true);
                    hasPhoto = true;
                    break;
                case 6:
                case 7:
                    // Requests 6 and 7 return a content URI in the data field instead; here the
                    // second argument is true only for request 7.
                    final Uri imageUri = intent.getData();
                    if (null == imageUri) {
                        return;
                    }
                    ContactsProviderUtils.clearImageCache(contactId);
                    adapter.setPhoto(imageUri.toString(), requestCode == 7, false);
                    hasPhoto = true;
                    break;
                // Request 8 is the name editor started by TextEntryClickListener.
                case 8:
                    final String name = intent.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
                    adapter.setNewContactName(name);
                    break;
                // Request 9 is used twice: first for number entry, whose result carries the
                // number, then again by chooseCategory(9), whose result carries only the category.
                // A category result sets the label, commits the pending row and scrolls to the
                // last phone row.
                case 9:
                    if (!intent.hasExtra("pt.fraunhofer.contacts.CONTACT_NUMBER")) {
                        if (intent.hasExtra(ChooseCategoryActivity.EXTRA_SELECTED_CATEGORY)) {
                            adapter.setPendingLabel(intent.getIntExtra(ChooseCategoryActivity.EXTRA_SELECTED_CATEGORY, 0));
                            adapter.commitPendingDetail();
                            mRecyclerView.scrollToPosition(adapter.lastPhoneIndex());
                        }
                        break;
                    }
                    final String number = intent.getStringExtra("pt.fraunhofer.contacts.CONTACT_NUMBER");
                    // A change counts as a modification when the pending row was empty or holds a
                    // different number. Re-entering an unchanged number, e.g. "912" over "912",
                    // skips the duplicate check, which would otherwise match the row itself.
                    final boolean modification =
                            TextUtils.isEmpty(adapter.getPendingDetail().getValue()) ? true : !adapter.getPendingDetail().getValue().contentEquals(number);
                    // Rejects the number if another row of this contact already holds it, or if
                    // the provider reports a matching contact for it. The pending row is left
                    // unchanged and no category chooser opens.
                    if (modification && (adapter.containsDetailValue(number) ||
                            ContactsProviderUtils.hasMatchingContact(getContentResolver(), contactId, adapter.getContactName(), new String[] {number}))) {
                        showExistingDataWarning();
                        return;
                    }
                    adapter.getPendingDetail().setValue(number);
                    chooseCategory(9);
                    break;
                // Request 10 follows the same two-step flow for e-mail, except that the typed-text
                // extra is checked first and the category extra second.
                case 10:
                    if (intent.hasExtra(ScWriteTextActivity.USER_INPUT_KEY)) {
                        final String email = intent.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
                        final boolean emailModification =
                                TextUtils.isEmpty(adapter.getPendingDetail().getValue()) ? true : !adapter.getPendingDetail().getValue().contentEquals(email);
                        if (emailModification && (adapter.containsDetailValue(email) ||
                                ContactsProviderUtils.hasMatchingContact(getContentResolver(), contactId, adapter.getContactName(), new String[] {email}))) {
                            showExistingDataWarning();
                            return;
                        }
                        adapter.getPendingDetail().setValue(email);
                        chooseCategory(10);
                    } else if (intent.hasExtra(ChooseCategoryActivity.EXTRA_SELECTED_CATEGORY)) {
                        adapter.setPendingLabel(intent.getIntExtra(ChooseCategoryActivity.EXTRA_SELECTED_CATEGORY, 0));
                        adapter.commitPendingDetail();
                        // Scrolls to the final row of the list rather than to a phone position.
                        mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                    break;
                // Request 1 is the delete confirmation started by confirmDelete.
                case 1:
                    deleteContact();
                    break;
                // Request 2 is the save-changes question; a positive answer saves and also updates
                // the launcher button.
                case 2:
                    saveContact(true);
                    break;
                case 11:
                    applyPhoneSelection(intent);
                    break;
                // Request 12 is the caregiver phone chooser from updateCaregiverPhone. The main
                // caregiver's numbers are queried again and indexed by the chosen option, so the
                // query must return them in the order in which they were shown.
                case 12:
                    final Pair<String, List<ContactsProviderUtils.PhoneData>> caregiverContact = CaregiversManager.getMainCaregiverContact(getContentResolver());
                    if (caregiverContact != null) {
                        final List<ContactsProviderUtils.PhoneData> numbers = caregiverContact.second;
                        final int selected = intent.getIntExtra("optionChecked", 0);
                        if (numbers != null && !numbers.isEmpty()) {
                            CaregiversManager.setMainCaregiverEmergencyPhone(numbers.get(selected).getNumber(), true);
                            CaregiversManager.setCaregiverPhoneAndName(caregiverType,
                                    adapter.getPrimaryName(), adapter.getContactName(), true);
                        }
                    }
                    break;
            }
        } else if (resultCode == 54 && requestCode == 3) {
            // Reopens the photo source choice with the second argument true, limited to the
            // provider's maximum photo size, and maps the outcomes back to request codes 5, 6 and
            // 4.
            PhotoIntentHelper.pickOrCapturePhoto(this, true, Boolean.valueOf(false), Integer.valueOf(ContactsProviderUtils.getMaxPhotoDimension(getContentResolver())), 5,
                    6, 4);
        } else if (resultCode == 787 && requestCode == 5) {
            // Same call as above but with false as the second argument, reached when the picker
            // itself returns 787.
            PhotoIntentHelper.pickOrCapturePhoto(this, false, Boolean.valueOf(false), Integer.valueOf(ContactsProviderUtils.getMaxPhotoDimension(getContentResolver())), 5,
                    6, 4);
        } else if (resultCode == 687 && requestCode == 3) {
            // Result 687 from the photo dialog removes the photo: the adapter gets the "NO_PHOTO"
            // marker and later clicks open the picker directly.
            ContactsProviderUtils.clearImageCache(contactId);
            adapter.setPhoto("NO_PHOTO", false, true);
            hasPhoto = false;
        } else if (resultCode == 10) {
            if (requestCode == 2 && contactId > -1) {
                setMode(0);
                handler.post(refreshRunnable);
            }  else if (requestCode == 2 && contactId < 0) {
                finish();
            } else if (requestCode == 12) {
                final Pair<String, List<ContactsProviderUtils.PhoneData>> caregiverContact = CaregiversManager.getMainCaregiverContact(getContentResolver());
                if (caregiverContact != null) {
                    final List<ContactsProviderUtils.PhoneData> numbers = caregiverContact.second;
                    if (numbers != null && !numbers.isEmpty()) {
                        CaregiversManager.setMainCaregiverEmergencyPhone(numbers.get(0).getNumber(), true);
                    }
                }
            }
        }
    }

    /**
     * Finishes toggleLauncherShortcut when the contact has several numbers. The chosen number
     * becomes super-primary, the contact is starred, a launcher entry is appended (index -1) and
     * row 0 is redrawn to show the new state.
     */
    private void applyPhoneSelection(Intent intent) {
        int selected = intent.getIntExtra("optionChecked", 0);
        ContactsProviderUtils.setSuperPrimary(this, contactId, phoneList.get(selected).getNumber());
        ContactsProviderUtils.setStarred(getApplicationContext(), contactId);
        LauncherUtils.addContactApp(this, new ContactAppFacade(contactId, phoneList.get(selected).getNumber(), adapter.getContactName()), -1);
        mRecyclerView.getAdapter().notifyItemChanged(0);
    }

    /**
     * Does nothing for contacts that are not caregivers. If the main caregiver can no longer be
     * resolved or has no numbers, the emergency contact is cleared and the user is told.
     */
    private void updateCaregiver() {
        if (caregiverType != null) {
            final Pair<String, List<ContactsProviderUtils.PhoneData>> caregiverContact
                    = CaregiversManager.getMainCaregiverContact(getContentResolver());
            if (caregiverContact != null) {
                final List<ContactsProviderUtils.PhoneData> numbers = caregiverContact.second;
                if (numbers != null && !numbers.isEmpty()) {
                    updateCaregiverPhone(numbers);
                } else {
                    CaregiversManager.clearEmergencyContact();
                    showEmergencySettingsChanged();
                }
            } else {
                CaregiversManager.clearEmergencyContact();
                showEmergencySettingsChanged();
            }
        }
    }

    /**
     * The dialog reports the chosen position as "optionChecked", which the handlers for requests
     * 11 and 12 use as an index into the same list.
     */
    private void showPhoneChooser(List<ContactsProviderUtils.PhoneData> numbers, String title, String inputText, int requestCode) {
        startActivityForResult(
                OptionDialog.createIntent(this,
                        ActivityAdvancedSettingsEmergency.phoneDataToStrings(this, numbers),
                        title,
                        inputText,
                        0), requestCode);
    }

    /**
     * Sends the header button through onBackPressed so that it follows the same unsaved-changes
     * rules as the system back key.
     */
    public void onBackButtonClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A new contact always prompts, and so does a stored contact with changes. A stored
        // contact with no changes returns to view mode and is reloaded from the provider.
        if (mode == 1 || mode == 2) {
            if (contactId < 0 || adapter.hasChanges()) {
                showSaveChangesDialog();
            } else {
                setMode(0);
                handler.post(refreshRunnable);
            }
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.first_option)
    void saveClick() {
        // In view mode with the caregiver extra, this confirms the caregiver and closes; in other
        // view-mode cases it opens the options menu; in edit or create mode it saves.
        if (mode == 0 && getIntent().hasExtra("pt.fraunhofer.contacts.CAREGIVER_KEY")) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (mode == 0) {
            showContactOptions();
        } else {
            saveContact(true);
        }
    }

    @OnClick(R.id.second_option)
    void cancel() {
        // Closes with result code -777 for the caller to handle.
        setResult(-777);
        finish();
    }
    
    private void initImageLoader() {
        // Takes the shared singleton when the field is empty or not yet initialised; it does not
        // call init itself.
        if (imageLoader == null || !imageLoader.isInited()) {
            imageLoader = ImageLoader.getInstance();
        } 
    }
    
    /**
     * The order of the three labels fixes the option indices 0, 1 and 2 that handlePhotoResult
     * maps to edit, delete and favourite toggle. The third label and icon follow the current
     * starred state.
     */
    private void showContactOptions() {
        final Intent initIntent = new Intent(this, ScActionButtonLinearLayoutSlidingActivity.class);

        final boolean favorite = ContactsProviderUtils.isStarred(this, contactId);
        final String favText = favorite ? getString(R.string.rm_fav_label) : getString(R.string.add_fav_label);
        final int favIcon = favorite ? R.drawable.ic_remove_fav : R.drawable.ic_define_fav;

        final String[] labels = new String[] {
                getString(R.string.edit_contact_option),
                getString(R.string.delete_contact_label),
                favText
        };
        final int[] icons = new int[] {
                R.drawable.ic_edit,
                R.drawable.ic_delete,
                favIcon
        };

        initIntent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_STRING_ARRAY_KEY", labels);
        initIntent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_DRAWABLE_ID_ARRAY_KEY", icons);
        initIntent.putExtra("pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_CANCEL_PROPERTIES_USE_DEFAULT_KEY", true);
        startActivityForResult(initIntent, 17020);
    }

    private void showSaveButton() {
        mFirstButton.setText(R.string.save_button_label);
        mFirstButton.setDrawable(ContextCompat.getDrawable(ContactDetailsActivity.this, R.drawable.ic_save));
    }

    private void showOptionsButton() {
        mFirstButton.setText(R.string.contact_options);
        mFirstButton.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_options));
    }

    /**
     * Unlike the other two button setups, this one also makes the second button visible.
     */
    private void showCaregiverButton() {
        mFirstButton.setText(R.string.caregiver_change);
        mFirstButton.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_caregivers_change));
        mSecondButton.setText(R.string.caregiver_remove);
        mSecondButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both action buttons and limits the loaded rows to phone numbers, so the screen only
     * offers numbers to act on.
     */
    private void configureForCall() {
        mFirstButton.setVisibility(View.GONE);
        mSecondButton.setVisibility(View.GONE);
        mimeType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        phoneOnly = true;
    }
    
    /**
     * Rejects a save without a name or without at least one phone or e-mail. oldName is read
     * before saveDetails so the launcher sees the name as it stood before this save.
     */
    private void saveContact(boolean withLauncherButtons) {
        if (TextUtils.isEmpty(adapter.getContactName()) || adapter.countPhoneAndEmail() < 1) {
            showMissingDataWarning();
            return;
        }
        final String newName = adapter.getContactName();
        final String oldName = adapter.getPrimaryName();
        adapter.saveDetails();
        setMode(0);
        // Goes back to view mode and reloads from the provider, so the list shows what was
        // actually stored.
        handler.post(refreshRunnable);
        final Intent result = new Intent();
        result.putExtra(NAME_EXTRA, adapter.getContactName());
        // Result code 543 carries the saved name under NAME_EXTRA.
        setResult(543, result);
        // toggleLauncherShortcut passes false because it manages the launcher entry itself after
        // saving.
        if (launcherButton != null && withLauncherButtons) {
            applyLauncherButton(launcherButton, oldName, newName);
        }
        updateCaregiver();
    }

    /**
     * An empty original name removes the button. A name that differs from the button's title leads
     * to remove, update and re-add at the same index, so the button keeps its position. Otherwise
     * the button is updated in place and the launcher settings are saved and refreshed.
     */
    private void applyLauncherButton(pt.fraunhofer.homesmartcompanion.launcher.buttons.ContactButton launcherButton, String originalName, String newName) {
        if (originalName == null || originalName.isEmpty()) {
            LauncherUtils.removeApp(launcherButton.getAppFacade());
            SettingsManager.getInstance().getRepository().getLauncherSettings().saveAsync();
            LauncherButtonsManager.getInstance().refresh();
        } else if (!originalName.equals(launcherButton.getAppFacade().getTitle())) {
            final int index = LauncherButtonsManager.getInstance().indexOfApp(launcherButton.getAppFacade());
            LauncherUtils.removeApp(launcherButton.getAppFacade());
            launcherButton.updateContact(this, originalName, newName);
            LauncherUtils.addContactApp(this, (ContactAppFacade) launcherButton.getAppFacade(), index);
        } else {
            launcherButton.updateContact(this, originalName, newName);
            SettingsManager.getInstance().getRepository().getLauncherSettings().saveAsync();
            LauncherButtonsManager.getInstance().refresh();
        }
    }

    /**
     * Handles the options menu, not a photo, and acts only in view mode. Option 0 enters edit mode
     * and checks whether the contact has a photo by opening its photo stream and closing it at
     * once; option 1 asks before deleting; option 2 toggles the favourite shortcut.
     */
    private void handlePhotoResult(Intent intent) {
        if (intent.hasExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY") && mode == 0) {
            int option = intent.getIntExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", -1);
            if (option == 0) {
                setMode(1);
                final ContentResolver resolver = getContentResolver();
                final Uri contactUri = ContactsContract.Contacts.getLookupUri(resolver,
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
                final InputStream photoData = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
                if (photoData != null) {
                    hasPhoto = true;
                    try {
                        photoData.close();
                    } catch (IOException e) {
                        // nothing to do, only presence of the photo was needed
                    }
                }
            } else if (option == 1) {
                confirmDelete();
            } else if (option == 2) {
                toggleLauncherShortcut();
            }
        }
    }

    private void setMode(int newMode) {
        // The adapter is switched first, so this needs a non-null adapter. Any non-zero mode shows
        // the edit title and the save button.
        adapter.setMode(newMode);
        mode = newMode;
        if (mode != 0) {
            mHeader.setTitle(getString(R.string.edit_contact_title));
            showSaveButton();
        } else {
            mHeader.setTitle(getString(R.string.pick_number_header_title));
            showOptionsButton();
        }
    }

    /**
     * A starred contact is unstarred and its launcher entry removed. Otherwise the contact is
     * saved first, its numbers are reloaded, and more than one number hands off to the chooser
     * (request 11). With exactly one number, that number becomes super-primary and a launcher
     * entry is added; with none, the contact is only starred and the method returns before row 0
     * is redrawn.
     */
    private void toggleLauncherShortcut() {
        if (ContactsProviderUtils.isStarred(this, contactId)) {
            ContactsProviderUtils.unsetStarred(getApplicationContext(), contactId);
            LauncherUtils.removeContactApp(this, adapter.getContactName(), adapter.getPrimaryName());
        } else {
            saveContact(false);
            final ContentResolver resolver = getContentResolver();
            phoneList = ContactsProviderUtils.getPhoneData(resolver, ContactsProviderUtils.getLookupUri(resolver, contactId)).second;
            if (phoneList.size() > 1) {
                showPhoneChooser(phoneList,
                        getString(R.string.preference_dialog_chose_number_launcher),
                        adapter.getContactName(), 11);
                return;
            }
            ContactsProviderUtils.setStarred(getApplicationContext(), contactId);
            if (phoneList.isEmpty()) {
                return;
            }
            ContactsProviderUtils.setSuperPrimary(this, contactId, phoneList.get(0).getNumber());
            LauncherUtils.addContactApp(this, new ContactAppFacade(contactId, adapter.getPrimaryName(), adapter.getContactName()),
                    -1);
        }
        mRecyclerView.getAdapter().notifyItemChanged(0);
    }

    private void dialNumber(String phoneNumber) {
        // Null or empty numbers are ignored, and spaces are stripped before dialling, e.g. "912
        // 345 678" becomes "912345678".
        if (phoneNumber != null && phoneNumber.length() > 0) {
            Phone.PhoneCall.call(this, phoneNumber.replace(" ", ""));
        }
    }

    /**
     * Opens the message composer with the number already filled in.
     */
    private void writeMessage(String number)
    {
        final Intent msgIntent = new Intent(getApplicationContext(), WriteMessageActivity.class);
        msgIntent.putExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER", number);
        startActivity(msgIntent);
    }

    private void sendEmail(String emailAddress) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);  
        // The message/rfc822 type limits the chooser to apps that handle e-mail. If no activity
        // can take the intent, a warning dialog is shown instead of crashing.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});  
        try   
        {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.preference_email)));
        }    
        catch (ActivityNotFoundException e)   
        {
            showEmailWarning();
        }
    }

    private void showEmailWarning() {
        final Intent warningDialog = new Intent(this, InformDialogActivity.class);
        warningDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.email_warning);
        warningDialog.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(warningDialog);
    }

    /**
     * The launcher entry is removed and the contact unstarred while the adapter still holds the
     * names and the row still exists. The confirmation dialog is started before finish, so it
     * appears over the previous screen.
     */
    private void deleteContact() {
        LauncherUtils.removeContactApp(this, adapter.getContactName(), adapter.getPrimaryName());
        ContactsProviderUtils.unsetStarred(getApplicationContext(), contactId);
        ContactsProviderUtils.deleteContact(getContentResolver(), contactId);
        showContactDeletedDialog();
        updateEmergencyContact();
        finish();
    }

    private void showDeleteCaregiverWarning() {
        final Intent warningDialog = new Intent(this, InformDialogActivity.class);
        warningDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.delete_caregiver_warning);
        startActivity(warningDialog);
    }
    
    public void showDeleteCaregiverDetailWarning() {
        final Intent warningDialog = new Intent(this, InformDialogActivity.class);
        warningDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.delete_caregiver_detail_warning);
        startActivity(warningDialog);
    }
    
    /**
     * Both answers come back on request 2: RESULT_OK saves and result 10 discards.
     */
    private void showSaveChangesDialog() {
        final Intent warningDialog = new Intent(this, QuestionDialogActivity.class);
        warningDialog.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, R.string.dialog_save_changes);
        startActivityForResult(warningDialog, 2);
    }
    
    /**
     * Caregivers cannot be deleted here and only get a warning. The name in the question is read
     * from the on-screen name view, and the confirmation returns on request 1.
     */
    private void confirmDelete() {
        if (caregiverType != null) {
            showDeleteCaregiverWarning();
            return;
        }
        final String contactName = ((TextView) ButterKnife.findById(this, R.id.name)).getText().toString();
        final String deleteMessage = getString(R.string.delete) + " " + contactName + "?";
        final Intent warningDialog = new Intent(this, EnhancedQuestionDialogActivity.class);
        warningDialog.putExtra(EnhancedQuestionDialogActivity.EXTRA_MESSAGE, deleteMessage);
        warningDialog.putExtra(EnhancedQuestionDialogActivity.EXTRA_TYPE_KEY, 1);
        warningDialog.putExtra(EnhancedQuestionDialogActivity.EXTRA_RESOURCE_ID, R.string.delete);
        warningDialog.putExtra(EnhancedQuestionDialogActivity.EXTRA_CONTACT_ID, contactId);
        warningDialog.putExtra(QuestionDialogActivity.EXTRA_ICON, R.drawable.ic_delete_large);
        startActivityForResult(warningDialog, 1);
    }

    private void showContactDeletedDialog() {
        final Intent warningDialog = new Intent(this, InformDialogActivity.class);
        warningDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_contact_deleted_success);
        startActivity(warningDialog);
    }

    /**
     * Each factory captures its value at creation, so every row's listener acts on its own number
     * or address.
     */
    public View.OnClickListener createDialListener(final String number) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumber(number);
            }
        };
    }

    public View.OnClickListener createMessageListener(final String number) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeMessage(number);
            }
        };
    }

    public View.OnClickListener createEmailListener(final String email) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(email);
            }
        };
    }

    public View.OnClickListener getPhotoClickListener() {
        return photoClickListener;
    }

    /**
     * The stored name is refreshed on each call, so the editor opens with the current name rather
     * than the one from the first call.
     */
    public View.OnClickListener getTextListener() {
        textListener.setText(adapter.getContactName());
        return textListener;
    }

    public View.OnClickListener getEmailClickListener() {
        return emailClickListener;
    }

    public View.OnClickListener getPhoneClickListener() {
        return phoneClickListener;
    }

    /**
     * Makes the clicked row the pending detail, so the results of requests 9 and 10 edit that row
     * in place instead of adding a new one.
     */
    public View.OnClickListener createButtonListener(final ContactsProviderUtils.ContactDataRow row) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setPendingDetail(row);
                // kind 0 is a phone number, kind 1 an e-mail address
                if (row.getKind() == 0) {
                    insertNumber(row.getValue());
                } else if (row.getKind() == 1) {
                    insertEmail(row.getValue());
                }
            }
        };
    }

    private void insertNumber(String number) {
        final Intent initIntent = new Intent(this, InsertNumberActivity.class);
        initIntent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.insert_number_activity));
        initIntent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 4);
        // The number is pre-filled only when present, so a new row opens an empty field.
        if (!TextUtils.isEmpty(number)) {
            initIntent.putExtra("pt.fraunhofer.contacts.CONTACT_NUMBER", number);
        }
        startActivityForResult(initIntent, 9);
    }

    private void insertEmail(String email) {
        final Intent emailIntent = new Intent(this, ScWriteTextActivity.class);
        emailIntent.putExtra(ScWriteTextActivity.TITLE_KEY, getString(R.string.insert_email));
        emailIntent.putExtra(ScWriteTextActivity.HINT_RESOURCE_KEY, getString(R.string.insert_email));
        emailIntent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        emailIntent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 3);
        emailIntent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, email);
        emailIntent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 3);
        startActivityForResult(emailIntent, 10);
    }

    /**
     * The local named kind holds the row's type; any value above -1 preselects that category in
     * the chooser. Rows that are neither phone (0) nor e-mail (1) start nothing.
     */
    private void chooseCategory(int requestCode) {
        final ContactDataRow row = adapter.getPendingDetail();
        final int kind = row.getType();
        final Intent intent;
        if (row.getKind() == 1) {
            if (kind > -1) {
                intent = ChooseCategoryActivity.createEmailIntentWithCategory(this, kind);
            } else {
                intent = ChooseCategoryActivity.createEmailIntent(this);
            }
        } else if (row.getKind() == 0) {
            if (kind > -1) {
                intent = ChooseCategoryActivity.createPhoneIntentWithCategory(this, kind);
            } else {
                intent = ChooseCategoryActivity.createPhoneIntent(this);
            }
        } else {
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    private void showExistingDataWarning() {
        final Intent warningDialog = new Intent(this, InformDialogActivity.class);
        warningDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.existing_data);
        warningDialog.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(warningDialog);
    }

    private void showMissingDataWarning() {
        final Intent warningDialog = new Intent(this, InformDialogActivity.class);
        warningDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.missing_contact_data);
        warningDialog.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        warningDialog.putExtra(InformDialogActivity.EXTRA_ICON, R.drawable.ic_dialog_contact);
        startActivity(warningDialog);
    }

    /**
     * The editor's result comes back on request 8 and replaces the adapter's new name.
     */
    private class TextEntryClickListener implements View.OnClickListener {
        private String text;
        public void onClick(View v) {
            startActivityForResult(createNameIntent(ContactDetailsActivity.this, text), 8);
        }
        private void setText(String text) {
            this.text = text;
        }
    };
    
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Without a photo the picker opens directly on requests 5 and 6; with one, the dialog
            // on request 3 offers replacing or removing it.
            if (!hasPhoto) {
                PhotoIntentHelper.pickPhoto(ContactDetailsActivity.this, 5, 6);
            } else {
                final Intent photoDialogIntent = new Intent(ContactDetailsActivity.this, PhotoTypeDialogActivity.class);
                startActivityForResult(photoDialogIntent, 3);
            }
        }
    };

    private final View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A fresh row of kind 1 becomes pending, so a confirmed entry is added as a new e-mail
            // when the category step commits it.
            final ContactDataRow action = new ContactDataRow(1);
            adapter.setPendingDetail(action);
            insertEmail(action.getValue());
        }
    };

    private final View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same as the e-mail listener but with kind 0, so a new phone row is created and
            // number entry opens empty.
            final ContactDataRow action = new ContactDataRow(0);
            adapter.setPendingDetail(action);
            insertNumber(action.getValue());
        }
    };

    public int getMode() {
        return mode;
    }

    public long getContactId() {
        return contactId;
    }

    /**
     * Changing the id changes which contact refreshRunnable loads and whether back and
     * save-changes treat the contact as new.
     */
    public void setContactId(long id) {
        contactId = id;
    }

    /**
     * Commits the number at once with label 1, skipping number entry, the duplicate check and the
     * category chooser.
     */
    private void prefillPhone(String phoneNumber) {
        final ContactDataRow action = new ContactDataRow(0);
        adapter.setPendingDetail(action);
        adapter.getPendingDetail().setValue(phoneNumber);
        adapter.setPendingLabel(1);
        adapter.commitPendingDetail();
    }

    public static Intent createNameIntent(Activity c, String startText) {
        final Intent intent = new Intent(c, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, c.getString(R.string.insert_name));
        intent.putExtra(ScWriteTextActivity.HINT_RESOURCE_KEY, c.getString(R.string.insert_name));
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 5);
        // The editor opens full screen unless LauncherHelper.isGlpLauncher() returns true.
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        intent.putExtra(ScWriteTextActivity.EDIT_TEXT_TEXT_KEY, startText);
        return intent;
    }

    /**
     * Passes -1L as the id together with the name, which is exactly the pair that makes onCreate
     * choose create mode.
     */
    public static Intent createInsertIntent(Activity c, String name, String phone) {
        final Intent intent = new Intent(c, ContactDetailsActivity.class);
        intent.setAction(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        }
        intent.putExtra("pt.fraunhofer.contacts.CONTACT_ID", -1L);
        intent.putExtra("pt.fraunhofer.contacts.CONTACT_NAME", name);
        return intent;
    }

    /**
     * Acts only when the emergency contact is secondary. The main caregiver's id is parsed from
     * its stored content reference, with -999 when none is stored so that it can never equal a
     * real id. If the deleted contact was that caregiver, or the adapter holds the value from
     * getPhonesMain, the special launcher app is made visible again and the emergency settings are
     * saved.
     */
    private void updateEmergencyContact() {
        final IEmergencySettings emergency = SettingsManager.getInstance().getRepository().getEmergencySettings();
        if (emergency.getEmergencyContact().isSecondary()) {
            final ICaregiversInformationSettings caregivers = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
            final String contactRef = caregivers.getContactRefMain();
            final long caregiversId = !TextUtils.isEmpty(contactRef) ? ContentUris.parseId(Uri.parse(contactRef)) : -999;
            final String emailRef = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().getPhonesMain();
            if (contactId == caregiversId || adapter.hasEmail(emailRef)) {
                if (LauncherUtils.isAppInLauncher()) {
                    LauncherUtils.setSpecialAppVisible(true);
                    emergency.saveAsync();
                }
            }
        }
   }

    /**
     * Acts only when the name or the phone differs from what the caregiver settings store. E.g. a
     * stored "912" with the contact now holding "913" and "914" gives no match and two numbers, so
     * the chooser opens on request 12. One number is applied directly, and no numbers clear the
     * emergency contact.
     */
    private void updateCaregiverPhone(List<ContactsProviderUtils.PhoneData> phones) {
        final ICaregiversInformationSettings caregiversSettings = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
        final boolean nameHasChanged = !caregiversSettings.getName(caregiverType).equals(adapter.getContactName());
        boolean noMatch = true;
        for (ContactsProviderUtils.PhoneData data : phones) {
            if (data.getNumber().equals(caregiversSettings.getPhoneNumbers(caregiverType))) {
                noMatch = false;
            }
        }
        final boolean changeAImportantField = nameHasChanged || noMatch;
        if (changeAImportantField) {
            if (phones.size() == 1) {
                CaregiversManager.setMainCaregiverEmergencyPhone(phones.get(0).getNumber(), true);
                showEmergencySettingsChanged();
            } else if (!phones.isEmpty()) {
                showPhoneChooser(phones,
                        getString(R.string.preference_dialog_chose_phone),
                        adapter.getContactName(), 12);
            } else {
                CaregiversManager.clearEmergencyContact();
                showEmergencySettingsChanged();
            }
        }
    }

    /**
     * Tells the user that saving the contact changed the emergency settings.
     */
    private void showEmergencySettingsChanged() {
        final Intent warningDialog = new Intent(this, InformDialogActivity.class);
        warningDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.warning_emergency_settings_changed);
        startActivity(warningDialog);
    }
}

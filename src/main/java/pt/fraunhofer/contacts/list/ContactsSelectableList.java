package pt.fraunhofer.contacts.list;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.fraunhofer.agenda.domain.pojo.Contact;
import pt.fraunhofer.contacts.model.ContactsLoadTask;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;

/**
 * Lists every e-mail address of the contacts, each with a check box. Tapping a row toggles it;
 * the action button confirms: by default the checked contacts go back to the caller as
 * {@link Contact}s under {@link #SELECTED_EMAILS_RESULT_KEY}.
 */
public class ContactsSelectableList extends AbstractContactListActivity {

    private static final String TAG = "ContactsSelectableList";
    public static final String SELECTED_EMAILS_RESULT_KEY = TAG + ".SELECTED_EMAILS_RESULT_KEY";
    private static final String EXTRA_SELECTED_EMAILS = TAG + ".EXTRA_SELECTED_EMAILS";

    private Set<String> mSelectedEmails;

    /**
     * The addresses in both arrays start checked.
     */
    public static Intent createIntent(Context context, String[] prevSelectedItems, String[] selectAll) {
        List<String> selected = new ArrayList<>();
        if (prevSelectedItems != null) selected.addAll(Arrays.asList(prevSelectedItems));
        if (selectAll != null) selected.addAll(Arrays.asList(selectAll));
        return new Intent(context, ContactsSelectableList.class)
                .putExtra(EXTRA_SELECTED_EMAILS, selected.toArray(new String[0]));
    }

    @Override
    protected int getContactsType() {
        return 4;
    }

    @Override
    protected boolean showsSelection() {
        return true;
    }

    @Override
    public void onContactsLoaded(ContactsLoadTask task, List<ScContactAvatar> contacts) {
        if (mSelectedEmails == null) {
            String[] emails = getIntent().getStringArrayExtra(EXTRA_SELECTED_EMAILS);
            mSelectedEmails = new HashSet<>(emails != null ? Arrays.asList(emails) : new ArrayList<String>());
        }
        for (ScContactAvatar contact : contacts) {
            contact.setSelected(mSelectedEmails.contains(contact.getPhone()));
        }
        super.onContactsLoaded(task, contacts);
    }

    @Override
    protected void onContactClicked(ScContactAvatar contact, View view) {
        contact.setSelected(!contact.isSelected());
        if (mSelectedEmails != null) {
            if (contact.isSelected()) {
                mSelectedEmails.add(contact.getPhone());
            } else {
                mSelectedEmails.remove(contact.getPhone());
            }
        }
        refreshList();
    }

    @Override
    protected void setupActionButton(BaseButton actionButton) {
        actionButton.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check));
        actionButton.setText(R.string.confirm);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmSelection();
            }
        });
    }

    protected void onConfirmSelection() {
        setResult(RESULT_OK, new Intent().putExtra(SELECTED_EMAILS_RESULT_KEY, getSelectedContacts()));
        finish();
    }

    /**
     * @return the checked contacts, with the checked e-mail address of each
     */
    protected Contact[] getSelectedContacts() {
        List<Contact> selected = new ArrayList<>();
        for (ScContactAvatar contact : getContacts()) {
            if (contact.isSelected()) {
                selected.add(new Contact(contact.getDisplayName(), contact.getPhone()));
            }
        }
        return selected.toArray(new Contact[0]);
    }
}

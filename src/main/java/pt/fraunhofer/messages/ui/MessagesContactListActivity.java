/*
 * Lists contacts for starting a message and adds an "add contact" action button. Tapping a contact
 * opens WriteMessageActivity with that contact's number and name, then closes the list. The add
 * button first asks for a name under request code 1, and onActivityResult then opens the contact
 * insert screen with that name.
 */
package pt.fraunhofer.messages.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import pt.fraunhofer.contacts.details.ContactDetailsActivity;
import pt.fraunhofer.contacts.list.AbstractContactListActivity;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;

public class MessagesContactListActivity extends AbstractContactListActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the name prompt started by the action button; the extra check
        // skips results that carry no typed text.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.hasExtra(ScWriteTextActivity.USER_INPUT_KEY)) {
            String user_input = data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
            // The typed name goes to the insert screen, and the third argument is passed as an
            // empty string.
            startActivity(ContactDetailsActivity.createInsertIntent(this, user_input, ""));
        }
    }

    @Override
    protected void setupActionButton(BaseButton actionButton) {
        actionButton.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_contact));
        actionButton.setText(R.string.add_contact_option);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the prompt with an empty initial name; its answer comes back to
                // onActivityResult under request code 1.
                startActivityForResult(ContactDetailsActivity.createNameIntent(MessagesContactListActivity.this, ""), 1);
            }
        });
    }

    @Override
    public void onContactClicked(ScContactAvatar avatar, View view) {
        String contact_number = avatar.getNumber();
        String contact_name = avatar.getDisplayName();
        Intent it = new Intent();
        // WriteMessageActivity reads these keys in readIntent; GO_TO_MESSAGE_LIST is checked when
        // its request code 2 result arrives, to open MessageList instead of only returning a
        // result.
        it.putExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER", contact_number);
        it.putExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NAME", contact_name);
        it.putExtra("pt.fraunhofer.homesmartcompanion.GO_TO_MESSAGE_LIST", true);
        it.setClass(getApplicationContext(), WriteMessageActivity.class);
        startActivity(it);
        // Finishing removes the list from the back stack, so leaving the writer does not return
        // here.
        finish();
    }

    @Override
    protected int getContactsType() {
        return 3;
    }
}

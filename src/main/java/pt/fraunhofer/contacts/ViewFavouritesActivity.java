/*
 * Contact list screen in which tapping a contact opens its details and the action button starts
 * adding a new contact. Adding runs in two steps. The button launches the screen from
 * ContactDetailsActivity.createNameIntent for a result under request code 1. When that result
 * comes back OK with the user's text, onActivityResult opens the details screen through
 * createInsertIntent with that text and an empty second argument.
 */
package pt.fraunhofer.contacts;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import pt.fraunhofer.contacts.details.ContactDetailsActivity;
import pt.fraunhofer.contacts.list.AbstractContactListActivity;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;

public class ViewFavouritesActivity extends AbstractContactListActivity {

    private static final String TAG = "ViewFavouritesActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one the action button passes to startActivityForResult; other
        // codes are only handled by the superclass call above.
        if (requestCode == 1) {
            // A cancelled result, or one without the user input extra, starts nothing.
            if (resultCode == RESULT_OK && data.hasExtra(ScWriteTextActivity.USER_INPUT_KEY)) {
                startActivity(ContactDetailsActivity.createInsertIntent(this,
                                                                        data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY),
                                                                        ""));
            }
        }
    }

    @Override
    protected void onContactClicked(final ScContactAvatar contact, final View view) {

        final Intent intent = new Intent(ViewFavouritesActivity.this, ContactDetailsActivity.class);
        // The details screen reads the contact to show from this extra key.
        intent.putExtra("pt.fraunhofer.contacts.CONTACT_ID", contact.getContactId());
        startActivity(intent);
    }

    /**
     * One row per contact.
     */
    @Override
    protected int getContactsType() {

        return 0;
    }

    @Override
    protected void setupActionButton(BaseButton actionButton) {

        actionButton.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_contact));
        actionButton.setText(R.string.add_contact_option);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(ContactDetailsActivity.createNameIntent(ViewFavouritesActivity.this, ""),
                                       1);
            }
        });
    }
}

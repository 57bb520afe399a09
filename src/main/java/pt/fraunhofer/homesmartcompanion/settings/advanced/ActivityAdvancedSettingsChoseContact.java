/*
 * Contact picker for the advanced settings. On opening it shows an informational dialog. Tapping a
 * contact finishes with RESULT_OK and that contact's lookup URI as the result data. The action
 * button starts contact creation under request code 1; when that returns a typed number, the
 * contact detail insert screen opens.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import pt.fraunhofer.contacts.details.ContactDetailsActivity;
import pt.fraunhofer.contacts.list.AbstractContactListActivity;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;

public class ActivityAdvancedSettingsChoseContact extends AbstractContactListActivity {


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without the extra_error_caregiver extra, the caregiver selection warning is shown. With it,
    // the extra is read as a message resource and shown only when it is 0 or greater, so -1 or any
    // other negative value shows nothing.
    if (!getIntent().hasExtra("extra_error_caregiver")) {
      Intent intent = new Intent(this, InformDialogActivity.class);
      intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.caregiver_warning_selection);
      this.startActivity(intent);

    } else {
      int message = getIntent().getIntExtra("extra_error_caregiver", -1);
      if (message > -1) {
        // Error selecting
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        this.startActivity(intent);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 matches the add-contact button set up in setupActionButton; the insert screen
    // is opened with the returned number and an empty second argument.
    if (requestCode == 1 && resultCode == RESULT_OK && data.hasExtra(ScWriteTextActivity.USER_INPUT_KEY)) {
      // contact was inserted and return to this activity, the contact detail screen will be shown
      String contactNumber = data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
      startActivity(ContactDetailsActivity.createInsertIntent(this, contactNumber, ""));
    }
  }

  @Override
  protected void onContactClicked(ScContactAvatar contact, View v) {
    Intent returnIntent = new Intent();
    // The caller receives a lookup URI built from the contact id, not the raw id.
    returnIntent.setData(ContactsProviderUtils.getLookupUri(getContentResolver(), contact.getContactId()));
    setResult(Activity.RESULT_OK, returnIntent);
    finish();
  }

  @Override
  protected void setupActionButton(BaseButton backView) {
    backView.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_contact));
    backView.setText(R.string.add_contact_option);
    backView.setVisibility(View.VISIBLE);
    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivityForResult(ContactDetailsActivity.createNameIntent(ActivityAdvancedSettingsChoseContact.this, ""),
                1);
      }
    });
  }

  @Override
  protected int getContactsType() {
    return 0;
  }
}

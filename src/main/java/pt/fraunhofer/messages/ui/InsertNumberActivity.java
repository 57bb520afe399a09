/*
 * Number-entry screen for a new message: confirm checks the typed number and, if accepted, opens
 * WriteMessageActivity with it, while cancel and back return to SelectContactActivity.
 */
package pt.fraunhofer.messages.ui;

import android.content.Intent;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.ScInsertNumberActivity;

public class InsertNumberActivity extends ScInsertNumberActivity {

  @Override
  protected void confirm() {
    // An empty field shows the no-number dialog; otherwise a validator, when one is set, must
    // accept the text before the screen goes on.
    if (String.valueOf(numberView.getText()).equals("")) {
      showNoNumberDialog();
    } else {
      if (validator != null
        && numberView.getText() != null
        && !validator.validate(numberView.getText().toString())) {
        showInformDialog(validator.getErrorMessage(this));
      } else {
        // The message screen is started before this activity finishes with RESULT_OK.
        setupViews();
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  @Override
  protected void cancel() {
    Intent intent = new Intent(this, SelectContactActivity.class);
    // CLEAR_TOP brings back an existing SelectContactActivity in the task and removes the
    // activities above it.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  @Override
  public void onBackPressed() {
    cancel();
  }

  private void setupViews() {
    Intent intent = new Intent(this, WriteMessageActivity.class);
    // The number is read from the view with id number and sent as a string extra.
    intent.putExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER",
      String.valueOf(((TextView)findViewById(R.id.number)).getText()));
    intent.putExtra("pt.fraunhofer.homesmartcompanion.GO_TO_MESSAGE_LIST", true);

    startActivity(intent);
  }
}

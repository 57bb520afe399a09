/*
 * Number-entry screen that prefills the keypad from the launching intent, optionally validates the
 * typed number and returns it as a result. With the EDIT_NUMBER action the special keys are hidden
 * and confirm() returns the number under OUTPUT_NUMBER. With any other action, or none, the keys
 * are shown and the number comes back under CONTACT_NUMBER.
 */
package pt.fraunhofer.contacts.details;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.activities.ScInsertNumberActivity;
import pt.fraunhofer.smartcompanion.lib.validation.Validator;

public class InsertNumberActivity extends ScInsertNumberActivity {

    private Validator validation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        LauncherHelper.applyStandardStatusBar(InsertNumberActivity.this);

        // CONTACT_NUMBER wins over INPUT_NUMBER and has its spaces removed before display; with
        // INPUT_NUMBER the display keeps spaces while the buffer gets the stripped value, so "91
        // 234" shows as given but buffers "91234".
        if (intent.hasExtra("pt.fraunhofer.contacts.CONTACT_NUMBER")) {
            numberView.setText(getIntent().getStringExtra("pt.fraunhofer.contacts.CONTACT_NUMBER").replace(" ", ""));
            numberBuffer.setNumber(String.valueOf(numberView.getText()).replace(" ", ""));
        } else if (intent.hasExtra("pt.fraunhofer.contacts.INPUT_NUMBER")) {
            numberView.setText(getIntent().getStringExtra("pt.fraunhofer.contacts.INPUT_NUMBER"));
            numberBuffer.setNumber(String.valueOf(numberView.getText()).replace(" ", ""));
        }

        // Without this extra, validation stays null and confirm accepts any number.
        if (intent.hasExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA")) {
            validation = Validator.createValidator(intent.getIntExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", -1));
        }

        if (getIntent().getAction() != null && getIntent().getAction().equals("pt.fraunhofer.contacts.intent.action.EDIT_NUMBER")) {
            hideSpecialKeys();
        } else {
            showSpecialKeys();
        }
    }

    @Override
    protected void confirm() {
        // Reads the displayed number and strips spaces; validation and the returned extra both use
        // this stripped text.
        String number = String.valueOf(((TextView) findViewById(R.id.number)).getText()).replace(" ", "");

        // A failing number shows the validator's error message and keeps the screen open without
        // returning a result.
        if (validation != null && !validation.validate(number)) {

            showInformDialog(validation.getErrorMessage(InsertNumberActivity.this));
        } else {


            Intent returnIntent = new Intent();
            // editing an existing number
            if (getIntent().getAction() != null && getIntent().getAction().equals("pt.fraunhofer.contacts.intent.action.EDIT_NUMBER")) {
                returnIntent.putExtra("pt.fraunhofer.contacts.OUTPUT_NUMBER", number);
            } else { // adding a new number
                returnIntent.putExtra("pt.fraunhofer.contacts.CONTACT_NUMBER", number);
            }


            super.confirmResult(returnIntent);
        }

    }
}

/*
 * A number-entry screen that can open already filled from a tel: data URI and that, on confirm,
 * checks the number and places the call. onResume copies the intent's number into the inherited
 * buffer and view. confirm rejects an empty number, runs the validator when one is set, and then
 * passes the buffer's number to Phone.PhoneCall.callOrInform.
 */
package pt.fraunhofer.calls;

import android.app.Activity;
import android.widget.Button;

import pt.fraunhofer.smartcompanion.lib.activities.ScInsertNumberActivity;
import pt.fraunhofer.smartcompanion.lib.util.Phone;

public class InsertNumberActivity extends ScInsertNumberActivity {

    @Override
    public void onResume() {
        super.onResume();
        
        String number = getIntent().getDataString();
        if(number != null) {
            // Only the first "tel:" is removed, so tel:12345 becomes 12345. This runs on every
            // resume, so it overwrites whatever number the user has typed.
            number = number.replaceFirst("tel:", "");
            numberBuffer.setNumber(number);
            numberView.setText(numberBuffer.getNumber());
        }
        

        Button confirm = (Button) findViewById(2131296401);
        confirm.setText(2132934668);
    }

    @Override
    protected final void confirm() {
        String number = numberBuffer.getNumber();
        
        if (number.isEmpty()) {
            showNoNumberDialog();
            return;
        }

        // Validation checks the text that is shown, while the call uses the buffer's number.
        if (validator != null && numberView.getText() != null) {
            boolean isNumberValid = validator.validate(numberView.getText().toString());
            if (!isNumberValid) {
                String message = validator.getErrorMessage(InsertNumberActivity.this);
                showInformDialog(message);
                return;
            }
        }
        
        // The result is set and the screen closes only if the call is placed; otherwise it stays
        // open behind the dialog that tells why.
        if(Phone.PhoneCall.callOrInform(this, numberBuffer.getNumber()))
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}

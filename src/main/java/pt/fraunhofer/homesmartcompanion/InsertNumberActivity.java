/*
 * Lets the user type a phone number on the inherited number pad, pre-filled from the launching
 * intent, and returns the typed text as the activity result. onCreate picks a previous number from
 * the intent and seeds the pad with it, and confirm packs the shown text into a result intent.
 */
package pt.fraunhofer.homesmartcompanion;

import android.content.Intent;
import android.os.Bundle;

import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.activities.ScInsertNumberActivity;

public class InsertNumberActivity extends ScInsertNumberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String previousNumber = getIntent().getStringExtra("pt.fraunhofer.homesmartcompanion.caregiver_phone_number");
        LauncherHelper.applyStandardStatusBar(this);

        // The caregiver extra is tried first, and the own-number extra is read only when the
        // caregiver one is null or empty. A caregiver value that is not numeric, such as "+351
        // 912", returns here without trying the other extra, which leaves the pad empty.
        if (previousNumber == null || previousNumber.length() <= 0) {
            previousNumber = getIntent().getStringExtra("pt.fraunhofer.homesmartcompanion.my_phone_number");
            if (previousNumber == null || previousNumber.length() <= 0
                    || !previousNumber.matches("-?\\d+(\\.\\d+)?")) {
                return; // String is not a number
            }
        } else {
            if (!previousNumber.matches("-?\\d+(\\.\\d+)?")) {
                return; // String is not a number
            }
        }

        numberView.setText(previousNumber);
        numberBuffer.appendDigits(previousNumber.replace(" ", ""));
    }

    @Override
    protected void confirm() {
        String numberString = String.valueOf(numberView.getText());

        Intent intent = new Intent();
        intent.putExtra("pt.fraunhofer.homesmartcompanion.caregiver_phone_number", numberString);
        // The same text goes under both keys, so a caller that reads either key gets the value.
        intent.putExtra("pt.fraunhofer.homesmartcompanion.my_phone_number", numberString);

        super.confirmResult(intent);
    }

}

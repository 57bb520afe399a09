/*
 * Dials the phone number passed in the launching intent, then finishes at once, so this activity
 * never stays on screen.
 */
package pt.fraunhofer.other_apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import pt.fraunhofer.smartcompanion.lib.util.Phone;

/**
 * Activity used to call and handle start/finish.
 */

public class ContactCallActivity extends Activity {

    private static final String TAG = "ContactCallActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int id = (int)getIntent().getLongExtra("ContactId", 0);
        String phone = getIntent().getStringExtra("PhoneNumber");

        callNumber(id, phone);
    }

    private void callNumber(int id, String what) {
        // The call is started with FLAG_ACTIVITY_NEW_TASK, so it lives outside this task and keeps
        // going after finish() closes this activity.
        Phone.PhoneCall.callOrInformWithFlags(this, what, Intent.FLAG_ACTIVITY_NEW_TASK);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

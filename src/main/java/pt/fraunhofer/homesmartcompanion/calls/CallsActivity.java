/*
 * Opens the system dialer with an ACTION_DIAL intent and closes itself at once, showing no screen
 * of its own.
 */
package pt.fraunhofer.homesmartcompanion.calls;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Redirects the user to the dial App. */
public class CallsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(Intent.ACTION_DIAL));
        // Finishing right after the launch keeps this activity out of the back stack, so Back
        // leaves the dialer for the previous screen.
        finish();
    }

}

/*
 * An activity that closes itself as soon as it is created, so launching it shows no screen.
 */
package pt.fraunhofer.homesmartcompanion.recovery;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class FakeHomeActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();

    }
}

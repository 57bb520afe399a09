/*
 * Shows the static accessibility statement layout that the About screen opens.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pt.fraunhofer.homesmartcompanion.R;

public class ActivityAdvancedSettingsAboutAccessibility extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_accessibility);
    }
}

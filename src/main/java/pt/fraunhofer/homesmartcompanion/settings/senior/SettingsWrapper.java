/*
 * Applies the standard status bar through LauncherHelper each time the activity starts, after the
 * superclass's onStart has run.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.support.v4.app.FragmentActivity;

import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;

public class SettingsWrapper extends FragmentActivity {

    @Override
    public void onStart() {
        super.onStart();

        LauncherHelper.applyStandardStatusBar(this);
    }
}

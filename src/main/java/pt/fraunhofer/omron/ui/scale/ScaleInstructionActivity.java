/*
 * Shows the scale instruction layout with the bridge's standard status bar, and its next button
 * opens ScaleConnectActivity to begin looking for the scale.
 */
package pt.fraunhofer.omron.ui.scale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import pt.fraunhofer.omron.AppResources;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class ScaleInstructionActivity extends FragmentActivity {
    private static final String TAG = "ScaleInstructionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.omron_scale_instruction);

        // Runs after setContentView, so the window already has its content when the bridge styles
        // it.
        OmronRegistry.getInstance().getBridge().applyStandardStatusBar(this);

        ((FlatButton) findViewById(AppResources.IdRes.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startConnect();
            }
        });
    }

    /**
     * This activity is not finished, so back from the connect screen returns here.
     */
    private void startConnect() {
        startActivity(new Intent(this, ScaleConnectActivity.class));
    }

}

/*
 * On each start, this activity asks the registered blocker whether it should close, and finishes
 * itself if the answer is true. An IllegalStateException from that check is ignored, so the
 * activity stays open.
 */
package pt.fraunhofer.license_manager;

import android.app.Activity;

import pt.fraunhofer.license_manager.blocker.BlockingManager;

public abstract class BlockableMainActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (BlockingManager.getBlocker().onMainActivityStart(getIntent())) {
                finish();
            }
        } catch (IllegalStateException ignored) {

        }
    }
}

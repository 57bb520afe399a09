/*
 * A dialog activity that closes itself when a broadcast with a chosen action arrives. The action
 * comes from EXTRA_DISMISS_ACTION, or DISMISS_ACTION when that extra is missing or empty. The
 * receiver is registered in onCreate, swapped on each new intent and removed in onDestroy. Window
 * flags let the dialog appear over the lock screen and turn the screen on.
 */
package pt.fraunhofer.golivewear.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CancelableInformDialogActivity extends InformDialogActivity {

    private static final String TAG11 = CancelableInformDialogActivity.class.getSimpleName();

    public static final String DISMISS_ACTION = TAG11 + ".dismiss";
    public static final String EXTRA_DISMISS_ACTION = TAG11 + ".action_dismiss";

    private String dismissAction;

    /**
     * Tracks registration so that onNewIntent and onDestroy never unregister twice.
     */
    private boolean receiverRegistered = false;

    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The field is null only if a broadcast arrives before findViews has run.
            if (dismissAction == null) {
                AppLog.logErrorWithTag(TAG11, "mDismissAction field should never be null!");
                return;
            }

            String action = intent.getAction();

            if (dismissAction.equals(action)) {
                AppLog.logDebugWithTag(TAG11, "Received dialog dismiss request..finishing");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );

        findViews();
        registerDismissReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The old registration is removed first, so the receiver is never registered twice and the
        // old action stops closing the dialog.
        unregisterDismissReceiver();
        findViews();
        registerDismissReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDismissReceiver();
    }

    private void findViews() {
        String dismissAction = getIntent().getStringExtra(EXTRA_DISMISS_ACTION);

        // if it's empty just use the default value
        this.dismissAction = TextUtils.isEmpty(dismissAction) ? DISMISS_ACTION : dismissAction;
    }

    private IntentFilter createDismissFilter() {
        return new IntentFilter(this.dismissAction);
    }

    private void registerDismissReceiver() {
        this.registerReceiver(this.dismissReceiver, createDismissFilter());
        this.receiverRegistered = true;
    }

    private void unregisterDismissReceiver() {
        if(this.receiverRegistered) {
            try {
                this.unregisterReceiver(this.dismissReceiver);
            }catch(IllegalArgumentException e) {
                AppLog.logDebugWithTag(TAG11, "unregisterReceiver: was already unregistered");
            }finally {
                receiverRegistered = false;
            }
        }
    }
}

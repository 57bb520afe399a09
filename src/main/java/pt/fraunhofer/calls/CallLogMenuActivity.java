package pt.fraunhofer.calls;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;

/**
 * Chooses which calls the call-log list shows: received (1), placed (2) or missed (3).
 */
public class CallLogMenuActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calls_log_menu);
        LauncherHelper.applyStandardStatusBar(this);
    }

    public void onActionButtonClick(View view) {
        int type;
        switch (view.getId()) {
            case R.id.calls_log_received:
                type = CallLog.Calls.INCOMING_TYPE;
                break;
            case R.id.calls_log_placed:
                type = CallLog.Calls.OUTGOING_TYPE;
                break;
            case R.id.calls_log_missed:
                type = CallLog.Calls.MISSED_TYPE;
                break;
            default:
                return;
        }
        startActivity(new Intent(this, CallLogListActivity.class)
                              .putExtra("pt.fraunhofer.homesmartcompanion.activityExtra", type));
    }

    public void onBackButtonClick(View view) {
        finish();
    }
}

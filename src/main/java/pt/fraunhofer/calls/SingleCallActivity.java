package pt.fraunhofer.calls;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.util.Phone;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

/**
 * One call of the call log: who and when, with a button to call back. Back returns to the list
 * of the same kind of calls.
 */
public class SingleCallActivity extends FragmentActivity {

    public static final String EXTRA_CALL_ID = "pt.fraunhofer.calls.CALL_ID";
    public static final String EXTRA_CONTACT_NAME = "pt.fraunhofer.calls.CONTACT_NAME";
    public static final String EXTRA_CONTACT_NUMBER = "pt.fraunhofer.calls.CONTACT_NUMBER";
    public static final String EXTRA_CALL_DATE = "pt.fraunhofer.calls.CALL_DATE";
    public static final String EXTRA_ORIGINAL_CALL_DATE = "pt.fraunhofer.calls.ORIGINAL_CALL_DATE";
    public static final String EXTRA_CONTACT_ID = "pt.fraunhofer.calls.CONTACT_ID";
    public static final String EXTRA_STARRED = "pt.fraunhofer.calls.STARRED";

    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calls_single_call);
        LauncherHelper.applyStandardStatusBar(this);

        Intent intent = getIntent();
        number = intent.getStringExtra(EXTRA_CONTACT_NUMBER);
        String name = intent.getStringExtra(EXTRA_CONTACT_NAME);
        ((ActivityHeader) findViewById(R.id.activity_header)).setTitle(TextUtils.isEmpty(name) ? number : name);
        ((TextView) findViewById(R.id.number)).setText(number);
        ((TextView) findViewById(R.id.message_date)).setText(intent.getStringExtra(EXTRA_CALL_DATE));
    }

    public void onActionButtonClick(View view) {
        Phone.PhoneCall.callOrInform(this, number);
    }

    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, CallLogListActivity.class)
                              .putExtra("pt.fraunhofer.homesmartcompanion.activityExtra",
                                        getIntent().getIntExtra("pt.fraunhofer.homesmartcompanion.activityExtra", CallLog.Calls.INCOMING_TYPE))
                              .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}

package pt.fraunhofer.agenda.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

/**
 * OK dialog that, when its button is clicked, sends a local broadcast with the action
 * passed in {@link #EXTRA_INTENT}.
 */
public class DialogOKWithIntent extends InformDialogActivity {

    private static final String TAG = "DialogOKWithIntent";

    /**
     * The key for extra data: the callback intent action
     */
    public static final String EXTRA_INTENT = TAG + ".INTENT";

    private String intentAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a missing extra into the text "null", so the action is never a null
        // reference when the broadcast is built.
        intentAction = String.valueOf(getIntent().getStringExtra(EXTRA_INTENT));
    }

    @Override
    protected void onButtonClicked(int button) {
        // Every button sends the broadcast, and it is delivered only inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intentAction));
        setResult(RESULT_OK);
        finish();
    }

}

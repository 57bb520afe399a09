/*
 * Shows a dialog for a newly received message and sounds a loud notification while it is open. The
 * thread id, contact number and contact name arrive as intent extras; findViews turns them into
 * the display name used in the dialog text. Two buttons are added, and onButtonClicked stops the
 * sound, sets the activity result and finishes. Clicking id 0 also opens the message list for that
 * thread. onStop stops the sound too, so it ends even when the dialog is left without a click.
 */
package pt.fraunhofer.messages.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.LoopingSoundPlayer;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationUtils;
import pt.fraunhofer.messages.ui.MessageList;
import pt.fraunhofer.smartcompanion.lib.activities.DialogActivity;

/**
 * Dialog shown when a new message is received.
 */
public class DialogMessageReceived extends DialogActivity {

    public static final String TAG = DialogMessageReceived.class.getSimpleName();
    private LoopingSoundPlayer alarmPlayer;
    /**
     * Defaults to 0 when the intent has no thread id extra.
     */
    private long threadId;
    private String contactName;
    private String contactNumber;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        threadId = intent.getLongExtra("pt.fraunhofer.homesmartcompanion.THREAD_ID", 0);
        contactNumber = intent.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER");
        contactName = intent.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NAME");

        String contactNameRetrieved = findViews();
        String message = getString(R.string.dialog_message_received_text, contactNameRetrieved);
        setMessage(message);

        // Kept in a field so both onButtonClicked and onStop can stop the same player; the null
        // checks there cover a notifyUser call that returns no player.
        alarmPlayer = SoundVibrationUtils.notifyUser(getApplicationContext(), 0, SoundVibrationUtils.NotificationType.LOUD_SOUND);

        addButtonRes(1, R.string.dialog_read, R.drawable.ic_check);
        addButtonRes(0, R.string.dialog_ignore, R.drawable.ic_cross);
    }

    @Override
    protected int getDefaultType() {
        return 0;
    }

    @Override
    protected void onButtonClicked(int which) {
        if (alarmPlayer != null) alarmPlayer.stop();

        // Only id 0 opens the thread and reports RESULT_OK; every other id reports
        // RESULT_CANCELED.
        if (which == 0) {
            setAlarmHandledExtra();
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    private void setAlarmHandledExtra() {

        Intent taskToStart = MessageList.createIntent(getApplicationContext(), threadId, contactNumber, contactName);
        // This boolean extra marks the opened message list as started from this dialog.
        taskToStart.putExtra("pt.fraunhofer.homesmartcompanion.TaskStartedOnDialogMessageReceived", true);
        startActivity(taskToStart);
    }

    /**
     * Picks the first non-empty value in this order: contact name, contact number, then the
     * private-number string. For example, a null name with number "912" displays "912", and both
     * empty display the private-number text.
     */
    private String findViews() {

        String messageNameDisplay;
        if(!TextUtils.isEmpty(contactName)){
            messageNameDisplay = contactName;
        }
        else
        {
            if (!TextUtils.isEmpty(contactNumber)){
                messageNameDisplay = contactNumber;
            }
            else{
                messageNameDisplay = getString(R.string.private_number);
            }
        }
        return messageNameDisplay;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (alarmPlayer != null) alarmPlayer.stop();
    }
}

/*
 * Composes and sends one SMS to a single recipient taken from intent extras or an sms:/smsto: URI.
 * onCreate wires the send button, reads the intent, sets the header and registers
 * MessageSentReceiver; onResume calls the default-SMS helper and focuses the text. Sending hands
 * the text to a QueuedSmsTask on a new thread, shows a spinner (request 1) and arms a 25-second
 * timeout through MessageHandler; the SMS_SENT broadcast cancels the timeout, closes the spinner
 * and shows a result dialog (request 3) whose return opens MessageList. onStop saves or deletes a
 * draft according to draftPending, which sending, Back and the discard prompt change.
 */
package pt.fraunhofer.messages.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.messages.helpers.DefaultSmsHelper;
import pt.fraunhofer.messages.helpers.DraftStore;
import pt.fraunhofer.messages.transaction.QueuedSmsTask;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.KeyboardResizer;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;

public class WriteMessageActivity extends FragmentActivity {

    private static final String TAG = WriteMessageActivity.class.getSimpleName();
    /**
     * Handles message 765, which schedules timeoutTask, and 789, which blocks refocusing the
     * input; it holds the activity only weakly.
     */
    private final Handler handler = new MessageHandler(this);
    /**
     * Built in onCreate from the package name plus the keyboard service class, and compared with
     * the enabled and default input method ids.
     */
    private String keyboardId;

    private EditText messageEditText;
    /**
     * Set by message 789 one second after focusing, and when hiding the keyboard throws; cleared
     * when hiding succeeds. While set, startInputFocus does nothing.
     */
    private boolean inputBlocked = false;
    /**
     * Tells onStop whether to save the text as a draft. It is cleared by sending and by Back.
     */
    private boolean draftPending = true;
    /** The draft the last onStop saved, so the next save replaces it. */
    private Uri savedDraft;

    /**
     * Thread id from the intent, 0L when absent; forwarded to the sender, to MessageList and to
     * draft deletion.
     */
    private long threadId;
    private String contactNumber;
    private String contactName;

    private SharedPreferences preferences;
    /**
     * Created in the first onResume and reused, with its fields set again before each send.
     */
    private QueuedSmsTask messageSender;

    /**
     * Fires 25 seconds after a send starts unless an SMS_SENT broadcast or a returning dialog
     * cancelled it; closes the spinner (request 1) and shows the timeout message.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            finishActivity(1);
            Intent intent = new Intent(WriteMessageActivity.this, InformDialogActivity.class);
            intent.putExtra(InformDialogActivity.EXTRA_ORIENTATION_LANDSCAPE, isLandscape());
            intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_message_timeout);
            startActivity(intent);
        }
    };

    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.button_confirm) {
                // Cleared before sending so onStop does not save the sent text as a draft.
                draftPending = false;
                sendMessage();
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver sentReceiver = new MessageSentReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keyboardId = getPackageName() + "/pt.fraunhofer.keyboard.FhpInputMethodService";
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.sc_write_text_activity);
        // Must run before readIntent, which writes any sms_body into the messageEditText found
        // here.
        setupSendButton();
        readIntent();
        // Runs after readIntent because it needs contactName and contactNumber.
        setupHeader();

        registerReceiver(sentReceiver, new IntentFilter("pt.fraunhofer.homesmartcompanion.SMS_SENT"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        DefaultSmsHelper.ensureDefaultSmsApp(this);

        if (messageSender == null) {
            messageSender = new QueuedSmsTask();
        }

        startInputFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkKeyboardSetup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    protected void onStop() {
        // Cancelling both the pending timeout start and the timeout itself keeps the timeout
        // dialog from appearing while the activity is stopped.
        handler.removeMessages(765);
        handler.removeCallbacks(timeoutTask);
        // Runs on every stop, so leaving the screen by any path saves or removes the draft.
        saveDraft();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sentReceiver);
    }

    private void checkKeyboardSetup() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The preference is set once the user answers a keyboard question; after that the check is
        // skipped on every start.
        if (!preferences.getBoolean("glp_keyboard_question", false)) {
            List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();

            boolean is_found = false;

            for (InputMethodInfo i : inputMethods) {
                if (i.getId().equals(keyboardId)) {
                    is_found = true;
                    break;
                }
            }

            // A keyboard that is not enabled asks under request 5; enabled but not the default
            // asks under request 4.
            if (!is_found) {
                Intent intent = new Intent(this, QuestionDialogActivity.class);
                intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.glp_keyboard_not_enabled));
                startActivityForResult(intent, 5);
            } else {
                if (!Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD).equals(keyboardId)) {
                    Intent intent = new Intent(this, QuestionDialogActivity.class);
                    intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.glp_keyboard_not_selected));
                    startActivityForResult(intent, 4);
                }
            }
        }
    }

    private void saveDraft() {
        // Example: typing "Hi", leaving, returning, typing "Hi there" and leaving again deletes
        // the "Hi" draft URI before saving "Hi there", so only one draft from this screen remains.
        if (draftPending && messageEditText.getText().length() > 0) {
            if (savedDraft != null) {
                getContentResolver().delete(savedDraft, null, null);
            }
            // The returned URI is kept so the next save can replace this draft.
            Uri uri = DraftStore.saveDraft(getContentResolver(), contactNumber, String.valueOf(messageEditText.getText()), null, System.currentTimeMillis(), 0L);
            savedDraft = uri;
            AppLog.logDebugWithTag(TAG, "draft saved with uri: " + uri.toString());
            AppLog.logDebugWithTag(TAG, "\taddress: " + contactNumber);
            AppLog.logDebugWithTag(TAG, "\t: " + messageEditText);

        } else {
            // Sent, discarded or empty text removes any draft stored for threadId.
            savedDraft = null;
            DraftStore.deleteDraft(getContentResolver(), threadId);
        }
    }

    private void startInputFocus() {
        if (!inputBlocked) {
            messageEditText.requestFocus();
            showKeyboard(messageEditText);
            // Message 789 arrives one second later and sets inputBlocked.
            handler.sendEmptyMessageDelayed(789, 1000);
            KeyboardResizer.attach(this);
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            inputBlocked = false;
        } catch (Exception e) {
            AppLog.logErrorWithTag(TAG, "Caught exception removing keyboard");
            e.printStackTrace();
            // A failure leaves inputBlocked set, so the next onResume does not try to focus again.
            inputBlocked = true;
        }
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public void onBackButtonClick(View view) {
        AppLog.logDebugWithTag(TAG, "onBackButtonClick: ");
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        AppLog.logDebugWithTag(TAG, "onBackPressed: ");
        draftPending = false;
        hideKeyboard();

        // Empty text finishes at once; otherwise the discard prompt decides whether the draft
        // survives, since draftPending was just cleared.
        if (messageEditText.getText() == null || messageEditText.getText().length() < 1) {
            finish();
        } else {
            confirmDraftDiscard();
        }
    }

    private void confirmDraftDiscard() {
        Intent iAux = new Intent(this, QuestionDialogActivity.class);
        String message = getString(R.string.dialog_draft_prompt);
        iAux.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, message);
        iAux.putExtra(QuestionDialogActivity.EXTRA_TYPE, 5);
        iAux.putExtra(QuestionDialogActivity.EXTRA_ORIENTATION_LANDSCAPE, isLandscape());
        // The answer returns as request 687, where OK sets draftPending again so onStop saves the
        // text.
        startActivityForResult(iAux, 687);
    }

    private void readIntent() {
        Intent i = getIntent();
        threadId = i.getLongExtra("pt.fraunhofer.homesmartcompanion.THREAD_ID", 0L);
        contactNumber = i.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER");
        contactName = i.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NAME");

        // Clears the field, then appends the prefilled body from the sms_body extra.
        if (i.hasExtra("sms_body")) {
            messageEditText.setText("");
            messageEditText.append(i.getStringExtra("sms_body"));
        }

        Uri intentData = i.getData();

        if (intentData != null) {
            String scheme = intentData.getScheme();

            // URIs of other schemes are ignored, keeping the number from the extras.
            if (TextUtils.isEmpty(scheme) || (!scheme.equals("sms") && !scheme.equals("smsto"))) {
                return;
            }

            // An sms: or smsto: URI overrides the CONTACT_NUMBER extra.
            contactNumber = parseRecipient(intentData.getSchemeSpecificPart());
        }
    }

    /**
     * Accepts a single recipient only. Examples: "5551;" splits to ["5551"] and returns "5551";
     * "5551,5552" splits in two, shows the unsupported-address dialog, which finishes the
     * activity, and returns the string unchanged; empty input returns null.
     */
    private String parseRecipient(String recipientsInUri) {
        if (TextUtils.isEmpty(recipientsInUri)) {
            return null;
        }

        String[] recipients;

        if (recipientsInUri.contains(";")) {
            recipients = recipientsInUri.split(";");

            // A trailing separator adds no element, so one address followed by ";" still counts as
            // one.
            if (recipients.length > 1) {
                showUnsupportedAddressDialog();
            } else if (recipients.length != 0) {
                recipientsInUri = recipients[0];
            }

        } else if (recipientsInUri.contains(",")) {
            recipients = recipientsInUri.split(",");

            if (recipients.length > 1) {
                showUnsupportedAddressDialog();
            } else if (recipients.length != 0) {
                recipientsInUri = recipients[0];
            }
        }

        return recipientsInUri;
    }

    private void setupSendButton() {
        BaseButton sendBtn = (BaseButton) findViewById(R.id.button_confirm);
        sendBtn.setText(R.string.send);
        sendBtn.setOnClickListener(confirmClickListener);
        messageEditText = (EditText) findViewById(R.id.write_text);
        messageEditText.setVisibility(View.VISIBLE);
    }

    private void setupHeader() {
        // With no name in the intent, the name is looked up from contactNumber in the contacts
        // provider.
        if (TextUtils.isEmpty(contactName)) {
            contactName = ContactsProviderUtils.getDisplayNameForNumber(getContentResolver(), contactNumber);
        }

        ActivityHeader actionBar = (ActivityHeader) findViewById(R.id.activity_header);
        actionBar.setTitle(contactName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning dialog cancels a pending timeout.
        handler.removeMessages(765);
        handler.removeCallbacks(timeoutTask);

        // Request 2: the GO_TO_MESSAGE_LIST flag, set by MessagesContactListActivity, opens the
        // thread list; otherwise RESULT_OK goes back to the caller.
        if (requestCode == 2) {
            if (getIntent().getBooleanExtra("pt.fraunhofer.homesmartcompanion.GO_TO_MESSAGE_LIST", false)) {
                startActivity(MessageList.createIntent(this, threadId, contactNumber, contactName));
                finish();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (requestCode == 3) {
            Intent it = MessageList.createIntent(this, threadId, contactNumber, contactName);
            draftPending = false;
            startActivity(it);
            finish();
        } else if (requestCode == 687) {
            // Request 687: OK keeps the text as a draft and anything else discards it; onStop acts
            // on the flag after finish.
            draftPending = resultCode == RESULT_OK;
            finish();
        } else if (requestCode == 5) {
            // Request 5, keyboard not enabled: OK opens the input method settings, and declining
            // records the answer so the question stops.
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
            } else {
                preferences.edit().putBoolean("glp_keyboard_question", true).apply();
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showInputMethodPicker();
            }

            // Request 4 records the answer whatever the result, so the keyboard check no longer
            // runs afterwards.
            preferences.edit().putBoolean("glp_keyboard_question", true).apply();
        }
    }

    private void sendMessage() {
        hideKeyboard();
        String body = String.valueOf(messageEditText.getText());
        // Whitespace-only text counts as empty and shows the empty-message dialog.
        if (body.trim().length() > 0) {
            if (TextUtils.isEmpty(contactNumber)) {
                // Without a number this dialog finishes the activity instead of sending.
                showSendToPnDialog();
            } else {
                Message m = Message.obtain();
                m.what = 765;
                // Message 765 makes handleMessage schedule the 25-second timeout.
                handler.sendMessage(m);
                showSendingSpinner();
                messageSender.setContext(getApplicationContext());
                messageSender.setThreadId(threadId);
                messageSender.setAddress(contactNumber);
                messageSender.setBody(body);
                // The send runs on a new thread; its outcome arrives later as the SMS_SENT
                // broadcast.
                new Thread(messageSender).start();
            }
        } else {
            showEmptyMessageDialog();
        }
    }

    private void showSendingSpinner() {
        Intent intent = new Intent(getApplicationContext(), SpinnerDialogActivity.class);
        intent.putExtra(SpinnerDialogActivity.EXTRA_ORIENTATION_LANDSCAPE, isLandscape());
        intent.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, getString(R.string.dialog_sending_message));
        intent.putExtra(SpinnerDialogActivity.EXTRA_TYPE, 3);
        // Request code 1 lets timeoutTask and MessageSentReceiver close this spinner with
        // finishActivity(1).
        startActivityForResult(intent, 1);
    }

    private static class MessageHandler extends Handler {
        private final WeakReference<WriteMessageActivity> activityRef;

        MessageHandler(WriteMessageActivity context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WriteMessageActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            if (msg.what == 765) {
                // Posted on this same handler, so removeCallbacks(timeoutTask) on it cancels the
                // timeout.
                postDelayed(activity.timeoutTask, 25000L);
            } else if (msg.what == 789) {
                activity.inputBlocked = true;
            }
        }
    }

    /**
     * Inner class so it can reach this activity's handler, timeout task and dialogs.
     */
    public class MessageSentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("pt.fraunhofer.homesmartcompanion.SMS_SENT")) {
                // The outcome has arrived, so the timeout is cancelled and the spinner closed
                // before the result dialog.
                handler.removeMessages(765);
                handler.removeCallbacks(timeoutTask);
                finishActivity(1);

                // The error extra picks between the error text and the success message; both
                // dialogs return as request 3 and lead to MessageList.
                if (intent.hasExtra("pt.fraunhofer.homesmartcompanion.SMS_SENT_ERROR")) {
                    String error = intent.getStringExtra("pt.fraunhofer.homesmartcompanion.SMS_SENT_ERROR");
                    Intent iAux = new Intent(WriteMessageActivity.this, InformDialogActivity.class);
                    iAux.putExtra(InformDialogActivity.EXTRA_ORIENTATION_LANDSCAPE, isLandscape());
                    iAux.putExtra(InformDialogActivity.EXTRA_MESSAGE, error);
                    iAux.putExtra(InformDialogActivity.EXTRA_RESOURCE_STR, "ACTION_SENT_ERROR");
                    startActivityForResult(iAux, 3);
                } else {
                    String success = getString(R.string.dialog_sent_message_success);
                    Intent iAux = new Intent(WriteMessageActivity.this, InformDialogActivity.class);
                    iAux.putExtra(InformDialogActivity.EXTRA_ORIENTATION_LANDSCAPE, isLandscape());
                    iAux.putExtra(InformDialogActivity.EXTRA_MESSAGE, success);
                    iAux.putExtra(InformDialogActivity.EXTRA_RESOURCE_ID, R.string.dialog_sent_message_success);
                    startActivityForResult(iAux, 3);
                }
            }
        }
    }

    private void showEmptyMessageDialog() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_ORIENTATION_LANDSCAPE, isLandscape());
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_message_empty);
        startActivity(intent);
    }

    private void showUnsupportedAddressDialog() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_ORIENTATION_LANDSCAPE, isLandscape());
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_address_unsupported);
        startActivity(intent);
        // Finishing right after the dialog means nothing is written to an address with several
        // recipients.
        finish();
    }

    private void showSendToPnDialog() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_ORIENTATION_LANDSCAPE, isLandscape());
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_sending_to_pn);
        startActivity(intent);
        finish();
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

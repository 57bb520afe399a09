/*
 * Shows one SMS message passed in through intent extras and lets the user reply, call the contact
 * or delete it. onCreate builds the delete handler, then loadMessage fills messageItem, which
 * setupViews and every later action read. Reply (request 1) and delete confirmation (request 2)
 * run as result-returning activities; onActivityResult either goes back to the list at once or
 * starts an asynchronous delete whose completion does so. Each exit path, Back included, reopens
 * MessageList with this activity's own intent and finishes.
 */
package pt.fraunhofer.messages.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.messages.data.MessageItem;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.DatePatterns;
import pt.fraunhofer.smartcompanion.lib.util.Phone;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

public class SelectedMessageActivity extends FragmentActivity {

    /**
     * Built once in loadMessage from intent extras and null until then, so setupViews must run
     * after loadMessage.
     */
    private MessageItem messageItem;
    /**
     * Created before loadMessage so it exists whenever a delete confirmation returns.
     */
    private DeleteHandler queryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_fragment_selectedmessageactivity);
        queryHandler = new DeleteHandler(getContentResolver(), this);
        loadMessage();
        setupViews();
    }

    private void loadMessage() {
        Intent i = getIntent();
        String message_body = i.getStringExtra("pt.fraunhofer.homesmartcompanion.SINGLE_MESSAGE_MESSAGE_BODY");
        // A missing timestamp extra falls back to 0L, which is still formatted as a relative date.
        String timestamp = DatePatterns.getRelativeDateTime(this, i.getLongExtra("pt.fraunhofer.homesmartcompanion.ORIGINAL_TIMESTAMP_KEY", 0L));
        String contact_name = i.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NAME");
        String contact_number = i.getStringExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER");
        // Missing box and id extras both default to 0.
        int message_box = i.getIntExtra("pt.fraunhofer.homesmartcompanion.SINGLE_MESSAGE_M_BOX_ID", 0);
        long message_id = i.getLongExtra("pt.fraunhofer.homesmartcompanion.SINGLE_MESSAGE_M_MESSAGE_ID_ID", 0L);
        String message_type = i.getStringExtra("pt.fraunhofer.homesmartcompanion.SINGLE_MESSAGE_TYPE");
        messageItem = new MessageItem(this, message_id, contact_name, contact_number, message_body, timestamp, message_box, message_type);

        View listContainer = findViewById(R.id.container_message_list_item);

        // The message row is bound only when the layout's container is a MessageListItem;
        // otherwise it stays unbound.
        if (listContainer instanceof MessageListItem) {
            ((MessageListItem) listContainer).bind(this, messageItem);
        }
    }

    private void setupViews() {
        // Outgoing messages get no reply option.
        if (messageItem.isOutgoing()) {
            findViewById(R.id.container_answer_message).setVisibility(View.GONE);
        }

        // Title and call button are set only when the contact differs from the string used for the
        // user's own messages; otherwise the header keeps its layout defaults.
        if (!messageItem.getContact().equals(getString(R.string.messagelist_sender_self))) {
            setupHeader(messageItem.getContact());
        }

        TextView body = (TextView) findViewById(R.id.message_body);
        body.setLinkTextColor(ContextCompat.getColor(this, R.color.linkify_color));
        // Turns web addresses and phone numbers in the body into tappable links, in the colour set
        // on the line above.
        Linkify.addLinks(body, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
    }

    private void setupHeader(String contact_name) {
        ActivityHeader header = (ActivityHeader) findViewById(R.id.activity_header);
        header.setTitle(contact_name);
        // The header action dials the message address through Phone.PhoneCall.callOrInform.
        header.showActionButton(R.drawable.ic_call, callClickListener);

    }

    /**
     * Sends this activity's original intent, extras included, to MessageList so the list reopens
     * with the same thread data, then finishes this screen.
     */
    private void returnToList() {
        Intent i = getIntent();
        i.setClass(this, MessageList.class);
        startActivity(i);
        finish();
    }

    private final View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Phone.PhoneCall.callOrInform(SelectedMessageActivity.this, messageItem.getAddress());
        }
    };

    @Override
    public void onBackPressed() {
        returnToList();
    }

    public void onBackButtonClick(View view) {
        returnToList();
    }

    /**
     * Chooses the action by view id; other ids do nothing.
     */
    public void onActionButtonClick(View view) {
        switch (view.getId()) {
            case R.id.container_answer_message:
                openReply();
                break;
            case R.id.container_delete_message:
                confirmDelete();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the reply writer, and a successful send returns straight to the list.
        // Request 2 is the delete confirmation, and the delete runs only when the message has a
        // URI.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            returnToList();
        } else if (requestCode == 2 && resultCode == RESULT_OK
                && messageItem.getUri() != null) {
            //delete
            queryHandler.startDelete(3, null, messageItem.getUri(), null, null);
        }
    }

    private void openReply() {
        // The thread id, 0L when absent, is forwarded so the writer sends into the same thread.
        long thread_id = getIntent().getLongExtra("pt.fraunhofer.homesmartcompanion.THREAD_ID", 0L);
        Intent it = new Intent(getApplicationContext(), WriteMessageActivity.class);
        it.putExtra("pt.fraunhofer.homesmartcompanion.THREAD_ID", thread_id);
        it.putExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NAME", messageItem.getContact());
        it.putExtra("pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER", messageItem.getAddress());
        startActivityForResult(it, 1);
    }


    private void confirmDelete() {
        Intent iAux = new Intent(this, QuestionDialogActivity.class);
        iAux.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, R.string.dialog_message_delete_text);
        // Dialog type 1 and the delete icon go to QuestionDialogActivity; its answer comes back
        // under request code 2.
        iAux.putExtra(QuestionDialogActivity.EXTRA_TYPE_KEY, 1);
        iAux.putExtra(InformDialogActivity.EXTRA_ICON, R.drawable.ic_delete_large);
        startActivityForResult(iAux, 2);
    }

    /**
     * Runs the content-provider delete asynchronously and reports back through onDeleteComplete.
     */
    private static final class DeleteHandler extends AsyncQueryHandler {
        /**
         * Weak so a pending delete does not hold on to a finished activity; onDeleteComplete
         * checks for null.
         */
        private final WeakReference<SelectedMessageActivity> activityRef;

        public DeleteHandler(ContentResolver cr, SelectedMessageActivity activity) {
            super(cr);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            final SelectedMessageActivity activity = activityRef.get();
            if (activity == null) return;

            if (token == 3) {
                activity.returnToList();
            }
        }
    }
}

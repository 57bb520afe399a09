package pt.fraunhofer.messages.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.messages.adapter.MessageListAdapter;
import pt.fraunhofer.messages.data.MessageItem;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

/**
 * The messages of one conversation, oldest first. A tap on a message opens it; the action button
 * writes a new message to the same person; back returns to the conversation list.
 */
public class MessageList extends FragmentActivity {

    private static final String EXTRA_THREAD_ID = "pt.fraunhofer.homesmartcompanion.THREAD_ID";
    private static final String EXTRA_CONTACT_NUMBER = "pt.fraunhofer.homesmartcompanion.CONTACT_NUMBER";
    private static final String EXTRA_CONTACT_NAME = "pt.fraunhofer.homesmartcompanion.CONTACT_NAME";
    private static final int MESSAGES_TOKEN = 1;

    private long threadId;
    private String address;
    private String name;
    private ListView listView;
    private MessageListAdapter adapter;
    private AsyncQueryHandler queryHandler;

    public static Intent createIntent(Context context, long threadId, String address, String name) {
        return new Intent(context, MessageList.class)
                .putExtra(EXTRA_THREAD_ID, threadId)
                .putExtra(EXTRA_CONTACT_NUMBER, address)
                .putExtra(EXTRA_CONTACT_NAME, name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_fragment_messagelist);

        Intent intent = getIntent();
        threadId = intent.getLongExtra(EXTRA_THREAD_ID, 0L);
        address = intent.getStringExtra(EXTRA_CONTACT_NUMBER);
        name = intent.getStringExtra(EXTRA_CONTACT_NAME);
        // A message sent to a new number comes back without its thread.
        if (threadId <= 0 && !TextUtils.isEmpty(address)) {
            threadId = Telephony.Threads.getOrCreateThreadId(this, address);
        }

        ActivityHeader header = (ActivityHeader) findViewById(R.id.activity_header);
        header.setTitle(TextUtils.isEmpty(name) ? address : name);
        header.showActionButton(R.drawable.ic_messages, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeMessage();
            }
        });

        listView = (ListView) findViewById(R.id.scrolling_list);
        adapter = new MessageListAdapter(this, null, listView);
        adapter.setListener(new MessageListAdapter.MessageListener() {
            @Override
            public void onContentChanged() {
                startQuery();
            }

            @Override
            public void onDataSetChanged() {
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof MessageListItem) {
                    openMessage((Cursor) adapter.getItem(position));
                }
            }
        });
        queryHandler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (isFinishing()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    adapter.changeCursor(cursor);
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        startQuery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        queryHandler.cancelOperation(MESSAGES_TOKEN);
        adapter.changeCursor(null);
    }

    private void startQuery() {
        queryHandler.cancelOperation(MESSAGES_TOKEN);
        queryHandler.startQuery(MESSAGES_TOKEN, null,
                                ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId),
                                MessageListAdapter.PROJECTION, null, null, null);
    }

    private void openMessage(Cursor cursor) {
        MessageListAdapter.ColumnIndices columns = new MessageListAdapter.ColumnIndices();
        String type = cursor.getString(columns.transportTypeIndex);
        MessageItem item;
        try {
            item = new MessageItem(this, type, cursor, columns);
        } catch (Exception e) {
            Log.e("MessageList", "Could not read the tapped message", e);
            return;
        }
        Intent intent = new Intent(this, SelectedMessageActivity.class);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        intent.putExtra(EXTRA_CONTACT_NAME, name);
        intent.putExtra(EXTRA_CONTACT_NUMBER, address);
        intent.putExtra("pt.fraunhofer.homesmartcompanion.SINGLE_MESSAGE_MESSAGE_BODY", item.getBody());
        intent.putExtra("pt.fraunhofer.homesmartcompanion.ORIGINAL_TIMESTAMP_KEY", item.getTimestamp());
        intent.putExtra("pt.fraunhofer.homesmartcompanion.SINGLE_MESSAGE_M_BOX_ID", item.getBox());
        intent.putExtra("pt.fraunhofer.homesmartcompanion.SINGLE_MESSAGE_M_MESSAGE_ID_ID", item.getId());
        intent.putExtra("pt.fraunhofer.homesmartcompanion.SINGLE_MESSAGE_TYPE", type);
        startActivity(intent);
        finish();
    }

    private void writeMessage() {
        Intent intent = new Intent(this, WriteMessageActivity.class);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        intent.putExtra(EXTRA_CONTACT_NUMBER, address);
        intent.putExtra(EXTRA_CONTACT_NAME, name);
        startActivity(intent);
        finish();
    }

    /**
     * Back goes to the conversation list, which keeps the scroll position it had when this list
     * was opened from it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void onBackButtonClick(View view) {
        onBackPressed();
    }
}

package pt.fraunhofer.messages.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.messages.data.MessageItem;

/**
 * Row of one message: who wrote it, when, and its text.
 */
public class MessageListItem extends LinearLayout {

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Context context, MessageItem item) {
        ((TextView) findViewById(R.id.name)).setText(item.getContact());
        ((TextView) findViewById(R.id.message_date)).setText(item.getFormattedTimestamp());
        ((TextView) findViewById(R.id.message_body)).setText(item.getBody());
    }
}

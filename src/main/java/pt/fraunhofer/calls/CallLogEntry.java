package pt.fraunhofer.calls;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One call of the phone's call log as the call-log list shows it: who, when, and the contact
 * (contactId -1 when the number belongs to no contact).
 */
public class CallLogEntry {

    public final Context context;
    public final long callId;
    public final String name;
    public final String number;
    public final long date;
    public long contactId = -1;
    public boolean starred;
    public Drawable avatar;
    public boolean hasAvatar;

    public CallLogEntry(Context context, long callId, String name, String number, long date) {
        this.context = context;
        this.callId = callId;
        this.name = name;
        this.number = number;
        this.date = date;
    }
}

package pt.fraunhofer.calls;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

/**
 * Rows of the call log, read from a cursor of the call-log list's projection (id, number, cached
 * name, new, date). A row of a known contact shows its name and waits for its photo
 * ({@link ViewHolder#needsAvatarUpdate}); the list loads photos when scrolling stops.
 */
public class CallLogAdapter extends BaseAdapter {

    public static class ViewHolder {
        public CallLogEntry entry;
        public ImageView avatarView;
        public ImageView starView;
        public boolean needsAvatarUpdate;
        private TextView nameView;
        private TextView dateView;
    }

    private final Context context;
    private Cursor cursor;

    public CallLogAdapter(Context context) {
        this.context = context;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(0) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.calls_log_item, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) row.findViewById(R.id.image);
            holder.starView = (ImageView) row.findViewById(R.id.favorite);
            holder.nameView = (TextView) row.findViewById(R.id.main_text);
            holder.dateView = (TextView) row.findViewById(R.id.sub_text);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        cursor.moveToPosition(position);
        CallLogEntry entry = new CallLogEntry(context, cursor.getLong(0), cursor.getString(2), cursor.getString(1),
                                              cursor.getLong(4));
        ScContactAvatar contact = ScContactAvatar.fromPhoneNumber(context, entry.number, false);
        entry.contactId = contact.getContactId();
        entry.starred = entry.contactId != -1 && ContactsProviderUtils.isStarred(context, entry.contactId);

        holder.entry = entry;
        holder.nameView.setText(!TextUtils.isEmpty(entry.name) ? entry.name
                : contact.getDisplayName() != null ? contact.getDisplayName() : entry.number);
        holder.dateView.setText(DateUtils.getRelativeTimeSpanString(entry.date));
        holder.avatarView.setImageDrawable(AndroidUtils.getPlaceholderDrawable(context));
        holder.starView.setVisibility(View.INVISIBLE);
        holder.needsAvatarUpdate = entry.contactId != -1;
        return row;
    }
}

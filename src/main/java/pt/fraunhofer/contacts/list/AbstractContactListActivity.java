package pt.fraunhofer.contacts.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.contacts.model.ContactsLoadTask;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.ScEnhancedListActivity;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.util.SearchableListAdapter;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

/**
 * Searchable list of the phone's contacts. Subclasses choose which rows are listed (see
 * {@link #getContactsType()}), what a tap on a contact does and what the action button does. The list
 * is loaded again each time the screen starts, so contacts added meanwhile show up.
 */
public abstract class AbstractContactListActivity extends ScEnhancedListActivity<ScContactAvatar>
        implements ContactsLoadTask.ContactsLoadListener, ScEnhancedListActivity.SectionProvider<ScContactAvatar> {

    private List<ScContactAvatar> contacts = Collections.emptyList();
    private ContactsLoadTask loadTask;

    /**
     * @return the row type passed to {@link ContactsProviderUtils#queryAvatars}: 0 one row per
     * contact, 3 one row per phone number, 4 one row per e-mail address.
     */
    protected abstract int getContactsType();

    protected abstract void onContactClicked(ScContactAvatar contact, View view);

    protected abstract void setupActionButton(BaseButton actionButton);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(getTitle());
        setupActionButton((BaseButton) findViewById(R.id.action_button_1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadTask = new ContactsLoadTask(this, this, ContactsProviderUtils.ContactsFilter.ALL_CONTACTS, getContactsType());
        loadTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        loadTask.cancel(true);
    }

    @Override
    public void onContactsLoaded(ContactsLoadTask task, List<ScContactAvatar> loaded) {
        contacts = new ArrayList<>(loaded);
        list.setAdapter(new SectionAdapter(this, 0));
        searchable = new SearchableListAdapter<>(this, this);
        searchList.setAdapter(searchable);
        restoreScrollPosition();
    }

    protected List<ScContactAvatar> getContacts() {
        return contacts;
    }

    /**
     * @return true when the rows show a check box with each contact's selection
     */
    protected boolean showsSelection() {
        return false;
    }

    protected void refreshList() {
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        searchable.notifyDataSetChanged();
    }

    @Override
    public List<ScContactAvatar> getItems() {
        return contacts;
    }

    @Override
    public List<TextView> createHeaderViews(ViewGroup parent) {
        return Collections.singletonList((TextView) parent.findViewById(R.id.main_text));
    }

    @Override
    public View getItemView(Object item, View convertView, ViewGroup parent, boolean active) {
        final View row = convertView != null ? convertView
                : LayoutInflater.from(this).inflate(R.layout.contacts_list_item, parent, false);
        if (row.getTag() == null) {
            row.setTag(new ContactHolder(row));
        }
        ((ContactHolder) row.getTag()).bind((ScContactAvatar) item, new ListItemHolder.ItemClickListener<ScContactAvatar>() {
            @Override
            public void onItemClick(ScContactAvatar contact) {
                onContactClicked(contact, row);
            }
        }, null, null, null);
        return row;
    }

    private class ContactHolder extends ListItemHolder<ScContactAvatar> {

        ContactHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(ScContactAvatar contact) {
            image.setImageDrawable(contact.getDrawable() != null ? contact.getDrawable()
                    : AndroidUtils.getPlaceholderDrawable(AbstractContactListActivity.this));
            mainText.setText(contact.getDisplayName());
            String detail = getContactsType() == 4 ? contact.getPhone() : contact.getNumber();
            subText.setText(detail);
            subText.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
            favorite.setVisibility(contact.isStarred() ? View.VISIBLE : View.INVISIBLE);
            checkbox.setVisibility(showsSelection() ? View.VISIBLE : View.GONE);
            checkbox.setChecked(contact.isSelected());
            checkbox.setClickable(false);
        }
    }
}

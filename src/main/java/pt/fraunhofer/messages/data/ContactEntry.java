package pt.fraunhofer.messages.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import pt.fraunhofer.contacts.model.ScContactAvatar;

/**
 * The person behind a message address: the address itself plus the name and photo of the
 * matching phone contact, when there is one. Entries are kept per address; an unknown sender gets
 * an entry without a name.
 */
public class ContactEntry {

    public interface RecipientListener {
        void onConversationChanged();
    }

    private static final Map<String, ContactEntry> entries = new HashMap<>();
    private static final Set<RecipientListener> listeners = new CopyOnWriteArraySet<>();
    private static Context appContext;

    private final String address;
    private String name;
    private long contactId = -1;
    private boolean stale = true;

    private ContactEntry(String address) {
        this.address = address;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * A new entry for the address, not looked up in the contacts.
     */
    public static ContactEntry create(String address, boolean lowerCase) {
        return new ContactEntry(lowerCase ? address.toLowerCase() : address);
    }

    /**
     * The entry of the address, with the contact's name when one matches.
     *
     * @param canBlock whether the caller may wait for the contacts; a stale entry is looked up
     *                 again either way
     * @return null only for a null address
     */
    public static ContactEntry lookup(String address, boolean canBlock) {
        if (address == null) {
            return null;
        }
        ContactEntry entry;
        synchronized (entries) {
            entry = entries.get(address);
            if (entry == null) {
                entry = new ContactEntry(address);
                entries.put(address, entry);
            }
        }
        if (entry.stale) {
            entry.load();
        }
        return entry;
    }

    /**
     * Looks every known entry up again and tells the listeners.
     */
    public static void refreshAll() {
        List<ContactEntry> known;
        synchronized (entries) {
            known = new ArrayList<>(entries.values());
        }
        for (ContactEntry entry : known) {
            entry.load();
        }
        for (RecipientListener listener : listeners) {
            listener.onConversationChanged();
        }
    }

    public static void clearAll(Context context) {
        synchronized (entries) {
            entries.clear();
        }
    }

    public static void addListener(RecipientListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(RecipientListener listener) {
        listeners.remove(listener);
    }

    private void load() {
        if (appContext == null) {
            return;
        }
        ScContactAvatar contact = ScContactAvatar.fromPhoneNumber(appContext, address, false);
        name = contact.getDisplayName();
        contactId = contact.getContactId();
        stale = false;
    }

    /**
     * The entry is looked up again on its next use.
     */
    public void invalidate() {
        stale = true;
    }

    /**
     * @return the contact's name, or null for an unknown sender
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * @return the contact's photo, or the given one when the contact has none
     */
    public Drawable getAvatar(Context context, Drawable defaultAvatar) {
        if (contactId == -1) {
            return defaultAvatar;
        }
        ScContactAvatar contact = ScContactAvatar.fromContactId(context, contactId, true);
        return contact.isPhotoLoaded() ? contact.getDrawable() : defaultAvatar;
    }
}

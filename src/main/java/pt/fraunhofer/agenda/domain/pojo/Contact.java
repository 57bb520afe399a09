package pt.fraunhofer.agenda.domain.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person picked to attend an appointment. Two contacts are equal when name and email are.
 */
public class Contact implements Parcelable {

    private final String name;
    private final String email;

    public Contact(String name, String email) {
        this.name = name;
        this.email = email;
    }

    protected Contact(Parcel in) {
        this(in.readString(), in.readString());
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Contact)) {
            return false;
        }
        Contact contact = (Contact) other;
        return String.valueOf(name).equals(String.valueOf(contact.name))
                && String.valueOf(email).equals(String.valueOf(contact.email));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode() * 31 + String.valueOf(email).hashCode();
    }
}

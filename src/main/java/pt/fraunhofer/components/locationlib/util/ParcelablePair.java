/*
 * Holds two public, mutable values and moves them through an Android Parcel with writeValue and
 * readValue, so each value must be a type Parcel.writeValue supports. Equality is null-safe per
 * element, and toPair converts to the framework's Pair.
 */
package pt.fraunhofer.components.locationlib.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

public class ParcelablePair<F, S> implements Parcelable {

    public static final Creator CREATOR = new Creator() {
        // Always builds a plain ParcelablePair, whatever subclass was written.
        public ParcelablePair createFromParcel(Parcel in) {
            return new ParcelablePair(in);
        }

        public ParcelablePair[] newArray(int size) {
            return new ParcelablePair[size];
        }
    };
    public F first;
    public S second;

    public ParcelablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    public ParcelablePair(Parcel in) {
        this.readFromParcel(in);
    }

    public Pair<F, S> toPair() {
        return Pair.create(this.first, this.second);
    }

    public boolean equals(Object o) {
        if (!(o instanceof ParcelablePair)) {
            return false;
        } else {
            ParcelablePair p = (ParcelablePair)o;
            // Any ParcelablePair, including subclasses, compares equal when both values match.
            return LocationUtils.objectsEqual(p.first, this.first) && LocationUtils.objectsEqual(p.second, this.second);
        }
    }

    public int hashCode() {
        // XOR gives swapped values the same hash, e.g. (a, b) and (b, a).
        return (this.first == null ? 0 : this.first.hashCode()) ^ (this.second == null? 0 : this.second.hashCode());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.first);
        dest.writeValue(this.second);
    }

    private void readFromParcel(Parcel in) {
        // Reads in the order writeToParcel wrote; the casts are unchecked, so a wrong type only
        // surfaces where the value is used.
        this.first = (F)in.readValue((ClassLoader)null);
        this.second = (S)in.readValue((ClassLoader)null);
    }
}

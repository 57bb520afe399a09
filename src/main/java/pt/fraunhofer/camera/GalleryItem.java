/*
 * Holds the metadata of one picture or video in the gallery, along with a selection flag for the
 * user interface. The constructor fills every field except the selection flag, which starts out
 * false. Items travel between Android components through Parcel: writeToParcel and readFromParcel
 * must handle the same fields in the same order. Two items are equal when their ids match, and
 * their natural order puts the newest date first.
 */
package pt.fraunhofer.camera;

import android.os.Parcel;
import android.os.Parcelable;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GalleryItem implements Parcelable, Comparable {
    private static final String TAG = GalleryItem.class.getSimpleName();
    /**
     * This is user-interface state only. It is not written to the Parcel, so an item rebuilt
     * through CREATOR always comes back unselected.
     */
    private boolean selected;
    private String title;
    private long id;
    private String path;
    private String name;
    private long date;
    private String folder;
    private int orientation;
    private boolean video;
    private double latitude;
    private double longitude;
    private long thumbnailId;

    public GalleryItem(String title, long id, String path, String name, long date, String folder, int orientation, double latitude, double longitude, long thumbnailId, boolean video) {
        this.title = title;
        this.id = id;
        this.path = path;
        this.name = name;
        this.date = date;
        this.folder = folder;
        this.orientation = orientation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.thumbnailId = thumbnailId;
        this.video = video;
        AppLog.logDebugWithTag(TAG, "Item id: " + id + ", thumbnail id: " + thumbnailId + ", isVideo: " + video);
        this.selected = false;
    }

    private GalleryItem(Parcel in) {
        readFromParcel(in);
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public String getFolder() {
        return folder;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * Only the id decides equality. Two items with the same id but different titles, paths or
     * dates are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof GalleryItem))
            return false;
        final GalleryItem other = (GalleryItem) obj;
        if (this.id != other.id) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Mixes the title and the id using the prime-31 pattern. The title must be non-null here,
     * because its hashCode is called directly.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = prime * result + title.hashCode();
        result = prime * result + (int) (this.id ^ (this.id >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format that readFromParcel relies on. Adding or reordering a
     * field means changing both methods together. The boolean is stored as an int, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeLong(id);
        parcel.writeString(path);
        parcel.writeString(name);
        parcel.writeLong(date);
        parcel.writeString(folder);
        parcel.writeInt(orientation);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeLong(thumbnailId);
        parcel.writeInt(video ? 1 : 0);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Any other int read for
     * the video flag is treated as false.
     */
    private void readFromParcel(Parcel in) {
        title = in.readString();
        id = in.readLong();
        path = in.readString();
        name = in.readString();
        date = in.readLong();
        folder = in.readString();
        orientation = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        thumbnailId = in.readLong();
        video = in.readInt() == 1;
    }

    /**
     * Android looks up this static CREATOR field to rebuild items, and arrays of items, from a
     * Parcel.
     */
    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };

    /**
     * The raw Comparable casts its argument, so passing anything other than a GalleryItem throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        return compareDate((GalleryItem) obj);
    }

    /**
     * Sorts by date in descending order. For example, if this item's date is 200 and the other's
     * is 100, the result is -1, so the newer item sorts first.
     */
    public int compareDate(GalleryItem galleryItem) {
        if (date < galleryItem.date)
            return 1;
        else if (date == galleryItem.date)
            return 0;
        else
            return -1;
    }
}

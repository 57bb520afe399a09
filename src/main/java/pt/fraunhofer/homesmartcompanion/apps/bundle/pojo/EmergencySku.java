/*
 * Represents an item for the emergency app id that also carries the lifeline feature id, and it
 * always reports itself unavailable. CREATOR restores it from a Parcel through the protected
 * constructor.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class EmergencySku extends SkuItem {

    @Override
    public List<Integer> getAppIds() {
        return Collections.singletonList(AppIds.EMERGENCY);
    }

    @Override
    public List<Integer> getFeatureIds() {
        // FEATURE_LIFELINE is also listed by ComfortSku and CompleteSku, so the same feature id
        // appears under several items.
        return Collections.singletonList(AppIds.FEATURE_LIFELINE);
    }

    public EmergencySku() {
    }

    /**
     * Protected so subclasses can chain to it; it reads no fields of its own.
     */
    protected EmergencySku(Parcel in) {
        super(in);
    }

    @Override
    public String getSku() {
        return "pt.fraunhofer.emergency";
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    public static final Parcelable.Creator<EmergencySku> CREATOR = new Parcelable.Creator<EmergencySku>() {
        @Override
        public EmergencySku createFromParcel(Parcel in) {
            return new EmergencySku(in);
        }

        @Override
        public EmergencySku[] newArray(int size) {
            return new EmergencySku[size];
        }
    };

}

/*
 * Ties the SKU string "pt.fraunhofer.guideme" to exactly one app id, AppIds.GUIDE_ME, and no
 * feature ids. It is a SkuItem subclass that adds no fields of its own.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class GuideMeSku extends SkuItem {

    /**
     * Rebuilds instances from a Parcel by handing it straight to the SkuItem parcel constructor,
     * because this class writes no extra data.
     */
    public static final Parcelable.Creator<GuideMeSku> CREATOR = new Creator<GuideMeSku>() {
        @Override
        public GuideMeSku createFromParcel(Parcel in) {
            return new GuideMeSku(in);
        }

        @Override
        public GuideMeSku[] newArray(int size) {
            return new GuideMeSku[size];
        }
    };

    public GuideMeSku() {
        super();
    }

    private GuideMeSku(Parcel in) {
        super(in);
    }

    @Override
    public List<Integer> getAppIds() {
        return Collections.singletonList(AppIds.GUIDE_ME);
    }

    @Override
    public List<Integer> getFeatureIds() {
        return Collections.emptyList();
    }

    @Override
    public String getSku() {
        return "pt.fraunhofer.guideme";
    }
}

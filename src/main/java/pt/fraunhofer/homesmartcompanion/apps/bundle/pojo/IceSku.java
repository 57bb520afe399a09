/*
 * Maps "pt.fraunhofer.ice" to the app id AppIds.ICE. Unlike the other SKUs here, it also maps to
 * two feature ids. Parcelling is left entirely to SkuItem.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class IceSku extends SkuItem {

    public static final Parcelable.Creator<IceSku> CREATOR = new Creator<IceSku>() {
        @Override
        public IceSku createFromParcel(Parcel in) {
            return new IceSku(in);
        }

        @Override
        public IceSku[] newArray(int size) {
            return new IceSku[size];
        }
    };

    public IceSku() {
        super();
    }

    protected IceSku(Parcel in) {
        super(in);
    }

    @Override
    public List<Integer> getAppIds() {
        return Collections.singletonList(AppIds.ICE);
    }

    @Override
    public List<Integer> getFeatureIds() {
        // Arrays.asList gives a fixed-size list in this order, ICE_FEATURE first and then
        // SHARED_FEATURE, so callers cannot add or remove entries.
        return Arrays.asList(AppIds.ICE_FEATURE, AppIds.SHARED_FEATURE);
    }

    @Override
    public String getSku() {
        return "pt.fraunhofer.ice";
    }
}

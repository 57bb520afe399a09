/*
 * Maps "pt.fraunhofer.mover" to AppIds.MOVER alone, with no feature ids. Parcelling is inherited
 * from SkuItem.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class MoverSku extends SkuItem {

    public static final Parcelable.Creator<MoverSku> CREATOR = new Creator<MoverSku>() {
        @Override
        public MoverSku createFromParcel(Parcel in) {
            return new MoverSku(in);
        }

        @Override
        public MoverSku[] newArray(int size) {
            return new MoverSku[size];
        }
    };

    /**
     * The empty body still runs SkuItem's no-argument constructor implicitly, the same as the
     * explicit super() in the sibling SKUs.
     */
    public MoverSku() {
    }

    protected MoverSku(Parcel in) {
        super(in);
    }

    @Override
    public List<Integer> getAppIds() {
        return Collections.singletonList(AppIds.MOVER);
    }

    @Override
    public List<Integer> getFeatureIds() {
        return Collections.emptyList();
    }

    @Override
    public String getSku() {
        return "pt.fraunhofer.mover";
    }
}

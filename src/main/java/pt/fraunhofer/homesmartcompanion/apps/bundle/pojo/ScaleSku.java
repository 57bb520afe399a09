/*
 * Maps "pt.fraunhofer.scale" to AppIds.SCALE with no feature ids. A Parcel round trip goes through
 * CREATOR into the private constructor, which defers to SkuItem.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class ScaleSku extends SkuItem {

    public static final Parcelable.Creator<ScaleSku> CREATOR = new Creator<ScaleSku>() {
        @Override
        public ScaleSku createFromParcel(Parcel in) {
            return new ScaleSku(in);
        }

        @Override
        public ScaleSku[] newArray(int size) {
            return new ScaleSku[size];
        }
    };

    public ScaleSku() {
        super();
    }

    /**
     * Because this is private, instances come either from the public no-argument constructor or
     * from CREATOR reading a Parcel.
     */
    private ScaleSku(Parcel in) {
        super(in);
    }

    @Override
    public List<Integer> getAppIds() {
        return Collections.singletonList(AppIds.SCALE);
    }

    @Override
    public List<Integer> getFeatureIds() {
        return Collections.emptyList();
    }

    @Override
    public String getSku() {
        return "pt.fraunhofer.scale";
    }
}

/*
 * Maps "pt.fraunhofer.my_status" to AppIds.MY_STATUS and to the one feature id
 * AppIds.SHARED_FEATURE. It carries no fields beyond those of SkuItem.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class MyStatusSku extends SkuItem {

    public static final Parcelable.Creator<MyStatusSku> CREATOR = new Creator<MyStatusSku>() {
        @Override
        public MyStatusSku createFromParcel(Parcel in) {
            return new MyStatusSku(in);
        }

        @Override
        public MyStatusSku[] newArray(int size) {
            return new MyStatusSku[size];
        }
    };

    public MyStatusSku() {
        super();
    }

    protected MyStatusSku(Parcel in) {
        super(in);
    }

    @Override
    public List<Integer> getAppIds() {
        return Collections.singletonList(AppIds.MY_STATUS);
    }

    @Override
    public List<Integer> getFeatureIds() {
        // singletonList is immutable, so the returned feature list always holds exactly this one
        // id.
        return Collections.singletonList(AppIds.SHARED_FEATURE);
    }

    @Override
    public String getSku() {
        return "pt.fraunhofer.my_status";
    }
}

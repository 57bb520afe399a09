/*
 * Maps "pt.fraunhofer.medication_rem" to the single app id AppIds.MEDICATION and no feature ids.
 * SkuItem reads and writes all of the parcel data.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class MedicationSku extends SkuItem {
    public static final Parcelable.Creator<MedicationSku> CREATOR = new Creator<MedicationSku>() {
        @Override
        public MedicationSku createFromParcel(Parcel in) {
            return new MedicationSku(in);
        }

        @Override
        public MedicationSku[] newArray(int size) {
            return new MedicationSku[size];
        }
    };

    public MedicationSku() {
        super();
    }

    /**
     * Protected, so subclasses can reuse it; CREATOR is the path taken when unparcelling.
     */
    protected MedicationSku(Parcel in) {
        super(in);
    }

    @Override
    public List<Integer> getAppIds() {
        return Collections.singletonList(AppIds.MEDICATION);
    }

    @Override
    public List<Integer> getFeatureIds() {
        return Collections.emptyList();
    }

    @Override
    public String getSku() {
        return "pt.fraunhofer.medication_rem";
    }
}

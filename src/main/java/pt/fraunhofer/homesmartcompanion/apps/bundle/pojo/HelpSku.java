/*
 * Maps the SKU string "pt.fraunhofer.help" to one app id, AppIds.HELP, and one feature id,
 * AppIds.SHARED_FEATURE. It also overrides availability to report false. Parcel handling adds
 * nothing beyond what SkuItem reads and writes.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class HelpSku extends SkuItem {

    public static final Parcelable.Creator<HelpSku> CREATOR = new Creator<HelpSku>() {
        @Override
        public HelpSku createFromParcel(Parcel in) {
            return new HelpSku(in);
        }

        @Override
        public HelpSku[] newArray(int size) {
            return new HelpSku[size];
        }
    };

    public HelpSku() {
        super();
    }

    protected HelpSku(Parcel in) {
        super(in);
    }

    @Override
    public List<Integer> getAppIds() {
        return Collections.singletonList(AppIds.HELP);
    }

    @Override
    public List<Integer> getFeatureIds() {
        // The same SHARED_FEATURE id also appears in the feature lists of IceSku and MyStatusSku.
        return Collections.singletonList(AppIds.SHARED_FEATURE);
    }

    /**
     * Returns a fixed false whatever the state, so any code that checks availability treats this
     * SKU as unavailable.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getSku() {
        return "pt.fraunhofer.help";
    }
}

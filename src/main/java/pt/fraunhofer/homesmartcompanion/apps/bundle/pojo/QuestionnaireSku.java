/*
 * Maps "pt.fraunhofer.questionnaire" to AppIds.QUESTIONNAIRE with no feature ids. It relies on
 * SkuItem for all parcel reading and writing.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class QuestionnaireSku extends SkuItem {

    public static final Parcelable.Creator<QuestionnaireSku> CREATOR = new Creator<QuestionnaireSku>() {
        @Override
        public QuestionnaireSku createFromParcel(Parcel in) {
            return new QuestionnaireSku(in);
        }

        @Override
        public QuestionnaireSku[] newArray(int size) {
            return new QuestionnaireSku[size];
        }
    };

    public QuestionnaireSku() {
        super();
    }

    /**
     * This constructor is private, unlike in most sibling SKUs. Only CREATOR inside this class can
     * rebuild an instance from a Parcel, and subclasses cannot call it.
     */
    private QuestionnaireSku(Parcel in) {
        super(in);
    }

    @Override
    public List<Integer> getAppIds() {
        return Collections.singletonList(AppIds.QUESTIONNAIRE);
    }

    @Override
    public List<Integer> getFeatureIds() {
        return Collections.emptyList();
    }

    @Override
    public String getSku() {
        return "pt.fraunhofer.questionnaire";
    }
}

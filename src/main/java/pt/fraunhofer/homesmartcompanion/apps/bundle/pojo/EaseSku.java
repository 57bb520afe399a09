/*
 * Models the EASE tier item, with app ids from SubscriptionAppIds for SubscriptionType.EASE and
 * FEATURE_EASE as its one feature id. Comfort and Complete are its children, and it always reports
 * itself unavailable; CREATOR restores it from a Parcel.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.util.ListConverter;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.SubscriptionAppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;

public class EaseSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		return ListConverter.toIntegerList( SubscriptionAppIds.getCumulativeAppIds( SubscriptionType.EASE ) );
	}

	@Override
	public List<Integer> getFeatureIds() {
		// Unlike the other tier items, it lists FEATURE_EASE and none of the features the Basic,
		// Comfort and Complete items share.
		return Collections.singletonList(AppIds.FEATURE_EASE);
	}

	@Override
	public List<SkuItem> getChildren() {
		// Two new child items are built on each call.
		return Arrays.<SkuItem>asList( new ComfortSku(), new CompleteSku() );
	}

	public EaseSku() {
	}

	private EaseSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.ease";
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	public static final Parcelable.Creator<EaseSku> CREATOR = new Parcelable.Creator<EaseSku>() {
		@Override
		public EaseSku createFromParcel(Parcel in) {
			return new EaseSku( in );
		}

		@Override
		public EaseSku[] newArray(int size) {
			return new EaseSku[size];
		}
	};
}

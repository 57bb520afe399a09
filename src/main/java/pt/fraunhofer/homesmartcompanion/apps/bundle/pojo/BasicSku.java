/*
 * Models the BASIC tier item, with app ids from SubscriptionAppIds for BASIC and two features,
 * activity detection and energy saving. It names Ease, Comfort and Complete as children and always
 * reports itself unavailable.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.util.ListConverter;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.SubscriptionAppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;

public class BasicSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		// ListConverter turns the cumulative id set for BASIC into the List<Integer> form this
		// method must return.
		return ListConverter.toIntegerList( SubscriptionAppIds.getCumulativeAppIds( SubscriptionType.BASIC ) );
	}

	@Override
	public List<Integer> getFeatureIds() {
		return Arrays.asList( AppIds.FEATURE_ACTIVITY_DETECTION, AppIds.FEATURE_ENERGY_SAVING );
	}

	@Override
	public List<SkuItem> getChildren() {
		// Builds a new list of three new child instances on every call, so no identity is shared
		// between calls.
		return Arrays.<SkuItem>asList( new EaseSku(), new ComfortSku(), new CompleteSku() );
	}

	public BasicSku() {
	}

	private BasicSku( Parcel in ) {
		super( in );
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.basic";
	}

	@Override
	public boolean isAvailable() {
		// Hard-coded false, whatever state was parceled.
		return false;
	}

	public static final Parcelable.Creator<BasicSku> CREATOR = new Parcelable.Creator<BasicSku>() {
		@Override
		public BasicSku createFromParcel( Parcel in ) {
			return new BasicSku( in );
		}

		@Override
		public BasicSku[] newArray( int size ) {
			return new BasicSku[size];
		}
	};
}

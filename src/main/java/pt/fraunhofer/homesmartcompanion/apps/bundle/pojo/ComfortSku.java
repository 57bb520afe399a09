/*
 * Models the COMFORT tier item, with app ids from SubscriptionAppIds for SubscriptionType.COMFORT
 * and a fixed list of eight features. Its only child is the Complete item, and it always reports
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

public class ComfortSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		// ListConverter turns the COMFORT id set into the required List<Integer>.
		return ListConverter.toIntegerList( SubscriptionAppIds.getCumulativeAppIds( SubscriptionType.COMFORT ) );
	}

	@Override
	public List<Integer> getFeatureIds() {
		// These are the same eight ids CompleteSku lists, minus face recognition, and they include
		// both ids BasicSku lists. Arrays.asList gives a fixed-size list.
		return Arrays.asList(
				AppIds.FEATURE_ACTIVITY_DETECTION, // activity detection
				AppIds.FEATURE_STRESS_DETECTION, // stress detection
				AppIds.FEATURE_SLEEP_MONITOR, // sleep monitor
				AppIds.FEATURE_ENERGY_SAVING, // energy saving
				AppIds.FEATURE_ENVIRONMENT_COMFORT, // environment comfort
				AppIds.FEATURE_LIFELINE, // lifeline
				AppIds.FEATURE_LONELINESS, // loneliness
				AppIds.FEATURE_VIDEO_DOORBELL // video door-bell
		);
	}

	@Override
	public List<SkuItem> getChildren() {
		// A fresh CompleteSku is wrapped in an immutable one-element list on each call.
		return Collections.<SkuItem>singletonList(new CompleteSku());
	}

	public ComfortSku() {
	}

	private ComfortSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.comfort";
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	public static final Parcelable.Creator<ComfortSku> CREATOR = new Parcelable.Creator<ComfortSku>() {
		@Override
		public ComfortSku createFromParcel(Parcel in) {
			return new ComfortSku(in);
		}

		@Override
		public ComfortSku[] newArray(int size) {
			return new ComfortSku[size];
		}
	};
}

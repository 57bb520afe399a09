/*
 * Models the COMPLETE tier item, with app ids from SubscriptionAppIds for
 * SubscriptionType.COMPLETE and a fixed list of nine features. It does not override getChildren
 * and always reports itself unavailable; CREATOR restores it from a Parcel.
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

public class CompleteSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		// ListConverter turns the COMPLETE id set into the List<Integer> the method must return.
		return ListConverter.toIntegerList( SubscriptionAppIds.getCumulativeAppIds( SubscriptionType.COMPLETE ) );
	}

	@Override
	public List<Integer> getFeatureIds() {
		// Lists the same eight ids as ComfortSku in the same order, with face recognition appended
		// as the ninth; Arrays.asList makes the list fixed-size.
		return Arrays.asList(
				AppIds.FEATURE_ACTIVITY_DETECTION, // activity detection
				AppIds.FEATURE_STRESS_DETECTION, // stress detection
				AppIds.FEATURE_SLEEP_MONITOR, // sleep monitor
				AppIds.FEATURE_ENERGY_SAVING, // energy saving
				AppIds.FEATURE_ENVIRONMENT_COMFORT, // environment comfort
				AppIds.FEATURE_LIFELINE, // lifeline
				AppIds.FEATURE_LONELINESS, // loneliness
				AppIds.FEATURE_VIDEO_DOORBELL, // video door-bell
				AppIds.FEATURE_FACE_RECOGNITION  // face recognition
		);
	}

	public CompleteSku() {
	}

	/**
	 * Adds no fields, so unparceling is left to SkuItem.
	 */
	private CompleteSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.complete";
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	public static final Parcelable.Creator<CompleteSku> CREATOR = new Parcelable.Creator<CompleteSku>() {
		@Override
		public CompleteSku createFromParcel(Parcel in) {
			return new CompleteSku(in);
		}

		@Override
		public CompleteSku[] newArray(int size) {
			return new CompleteSku[size];
		}
	};
}

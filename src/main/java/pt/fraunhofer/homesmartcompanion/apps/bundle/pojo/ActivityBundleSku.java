/*
 * Describes one purchasable item whose SKU string maps to three app ids and no feature ids.
 * CREATOR rebuilds it from a Parcel by calling the private Parcel constructor.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class ActivityBundleSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		// The order is activity, fall risk, fall detection. Arrays.asList returns a fixed-size
		// list, so callers cannot add or remove entries.
		return Arrays.asList(AppIds.ACTIVITY, AppIds.FALL_RISK, AppIds.FALL_DETECTION);
	}

	@Override
	public List<Integer> getFeatureIds() {
		return Collections.emptyList();
	}

	public ActivityBundleSku() {
	}

	private ActivityBundleSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.activity_bundle";
	}

	public static final Parcelable.Creator<ActivityBundleSku> CREATOR = new Parcelable.Creator<ActivityBundleSku>() {
		@Override
		public ActivityBundleSku createFromParcel(Parcel in) {
			return new ActivityBundleSku(in);
		}

		@Override
		public ActivityBundleSku[] newArray(int size) {
			return new ActivityBundleSku[size];
		}
	};
}

/*
 * Represents a single-app item whose SKU string maps to the fall detection app id and no features;
 * CREATOR restores it from a Parcel.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class FallDetectionSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		// The same app id is also one of the three in ActivityBundleSku.
		return Collections.singletonList(AppIds.FALL_DETECTION);
	}

	@Override
	public List<Integer> getFeatureIds() {
		return Collections.emptyList();
	}

	public FallDetectionSku() {
	}

	/**
	 * Has no fields of its own, so reading is left to SkuItem's Parcel constructor.
	 */
	protected FallDetectionSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.fall_detect";
	}

	public static final Parcelable.Creator<FallDetectionSku> CREATOR = new Parcelable.Creator<FallDetectionSku>() {
		@Override
		public FallDetectionSku createFromParcel(Parcel in) {
			return new FallDetectionSku(in);
		}

		@Override
		public FallDetectionSku[] newArray(int size) {
			return new FallDetectionSku[size];
		}
	};
}

/*
 * Represents a single-app item whose SKU string maps to the GO_LIVE_WEAR app id and no features;
 * CREATOR restores it from a Parcel.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class GoLiveWearSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		return Collections.singletonList(AppIds.GO_LIVE_WEAR);
	}

	@Override
	public List<Integer> getFeatureIds() {
		// Has no feature ids, so it returns the shared immutable empty list.
		return Collections.emptyList();
	}

	public GoLiveWearSku() {
	}

	/**
	 * Adds no fields, so unparceling is left wholly to SkuItem's constructor.
	 */
	private GoLiveWearSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.golivewear";
	}

	public static final Parcelable.Creator<GoLiveWearSku> CREATOR = new Parcelable.Creator<GoLiveWearSku>() {
		@Override
		public GoLiveWearSku createFromParcel(Parcel in) {
			return new GoLiveWearSku(in);
		}

		@Override
		public GoLiveWearSku[] newArray(int size) {
			return new GoLiveWearSku[size];
		}
	};
}

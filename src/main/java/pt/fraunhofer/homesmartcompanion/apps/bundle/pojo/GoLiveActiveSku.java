/*
 * Represents a single-app item whose SKU string maps to the GO_LIVE_ACTIVE app id and no features;
 * CREATOR restores it from a Parcel.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class GoLiveActiveSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		return Collections.singletonList(AppIds.GO_LIVE_ACTIVE);
	}

	@Override
	public List<Integer> getFeatureIds() {
		return Collections.emptyList();
	}

	public GoLiveActiveSku() {
	}

	/**
	 * Adds no fields, so all reading is left to SkuItem's Parcel constructor.
	 */
	private GoLiveActiveSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.goliveactive";
	}

	/**
	 * createFromParcel uses the private constructor; newArray only allocates a typed array of the
	 * given size.
	 */
	public static final Parcelable.Creator<GoLiveActiveSku> CREATOR = new Parcelable.Creator<GoLiveActiveSku>() {
		@Override
		public GoLiveActiveSku createFromParcel(Parcel in) {
			return new GoLiveActiveSku(in);
		}

		@Override
		public GoLiveActiveSku[] newArray(int size) {
			return new GoLiveActiveSku[size];
		}
	};
}

/*
 * Represents a single-app item whose SKU string maps to the fall risk app id and no features;
 * CREATOR restores it from a Parcel.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class FallRiskSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		// ActivityBundleSku also lists this app id alongside two others.
		return Collections.singletonList(AppIds.FALL_RISK);
	}

	@Override
	public List<Integer> getFeatureIds() {
		return Collections.emptyList();
	}

	public FallRiskSku() {
	}

	/**
	 * Adds no fields, so all reading is left to SkuItem.
	 */
	protected FallRiskSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.fall_risk";
	}

	public static final Parcelable.Creator<FallRiskSku> CREATOR = new Parcelable.Creator<FallRiskSku>() {
		@Override
		public FallRiskSku createFromParcel(Parcel in) {
			return new FallRiskSku(in);
		}

		@Override
		public FallRiskSku[] newArray(int size) {
			return new FallRiskSku[size];
		}
	};
}

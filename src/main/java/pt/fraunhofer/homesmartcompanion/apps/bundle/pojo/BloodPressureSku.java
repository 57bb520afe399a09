/*
 * Represents a single-app item whose SKU string maps to the blood pressure app id and no features.
 * CREATOR rebuilds it from a Parcel through the private constructor.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class BloodPressureSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		return Collections.singletonList(AppIds.BLOOD_PRESSURE);
	}

	@Override
	public List<Integer> getFeatureIds() {
		// Returns the shared immutable empty list.
		return Collections.emptyList();
	}

	public BloodPressureSku() {
	}

	/**
	 * Has no fields of its own, so reading is left entirely to SkuItem's Parcel constructor.
	 */
	private BloodPressureSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.pressure";
	}

	public static final Parcelable.Creator<BloodPressureSku> CREATOR = new Parcelable.Creator<BloodPressureSku>() {
		@Override
		public BloodPressureSku createFromParcel(Parcel in) {
			return new BloodPressureSku(in);
		}

		@Override
		public BloodPressureSku[] newArray(int size) {
			return new BloodPressureSku[size];
		}
	};
}

/*
 * Represents a single-app item whose SKU string maps to the camera app id and no features, with
 * Parcel support through CREATOR.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class CameraSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		return Collections.singletonList(AppIds.CAMERA);
	}

	@Override
	public List<Integer> getFeatureIds() {
		return Collections.emptyList();
	}

	public CameraSku() {
	}

	/**
	 * Adds no fields, so unparceling is left wholly to SkuItem's constructor.
	 */
	private CameraSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.camera";
	}

	/**
	 * Android looks up this exact static field name when unmarshalling the type.
	 */
	public static final Parcelable.Creator<CameraSku> CREATOR = new Parcelable.Creator<CameraSku>() {
		@Override
		public CameraSku createFromParcel(Parcel in) {
			return new CameraSku(in);
		}

		@Override
		public CameraSku[] newArray(int size) {
			return new CameraSku[size];
		}
	};
}

/*
 * Represents a single-app item whose SKU string maps to the gallery app id and no features;
 * CREATOR restores it from a Parcel.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class GallerySku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		// CameraBundleSku also lists this app id, after the camera id.
		return Collections.singletonList(AppIds.GALLERY);
	}

	@Override
	public List<Integer> getFeatureIds() {
		return Collections.emptyList();
	}

	public GallerySku() {
	}

	/**
	 * Has no fields of its own, so unparceling is left to SkuItem's constructor.
	 */
	private GallerySku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.gallery";
	}

	public static final Parcelable.Creator<GallerySku> CREATOR = new Parcelable.Creator<GallerySku>() {
		@Override
		public GallerySku createFromParcel(Parcel in) {
			return new GallerySku(in);
		}

		@Override
		public GallerySku[] newArray(int size) {
			return new GallerySku[size];
		}
	};
}

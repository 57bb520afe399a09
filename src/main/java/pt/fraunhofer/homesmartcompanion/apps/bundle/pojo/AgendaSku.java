/*
 * Represents a single-app item whose SKU string maps to the agenda app id and no features, with
 * Parcel support through CREATOR.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class AgendaSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		return Collections.singletonList(AppIds.AGENDA);
	}

	@Override
	public List<Integer> getFeatureIds() {
		return Collections.emptyList();
	}

	public AgendaSku() {
	}

	/**
	 * Adds no fields, so all unparceling is left to SkuItem's Parcel constructor; being protected
	 * lets subclasses chain to it.
	 */
	protected AgendaSku(Parcel in) {
		super(in);
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.agenda";
	}

	public static final Parcelable.Creator<AgendaSku> CREATOR = new Parcelable.Creator<AgendaSku>() {
		@Override
		public AgendaSku createFromParcel(Parcel in) {
			return new AgendaSku(in);
		}

		@Override
		public AgendaSku[] newArray(int size) {
			return new AgendaSku[size];
		}
	};
}

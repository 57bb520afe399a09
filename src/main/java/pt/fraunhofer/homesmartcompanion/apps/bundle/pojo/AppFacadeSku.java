/*
 * Wraps an AppFacade as an item, copying its app id, label and resolved description text at
 * construction. It carries the app id through a Parcel after the superclass data. Every instance
 * reports the same SKU string, so only the app id tells instances apart.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class AppFacadeSku extends SkuItem {
	final int skuTypeId;

	public AppFacadeSku(final AppFacade app, final Context context) {
		this.skuTypeId = app.getAppId();
		this.name = app.getLabel(context);
		this.title = context.getString(app.getDescriptionRes());
	}

	@Override
	public List<Integer> getAppIds() {
		return Collections.singletonList(skuTypeId);
	}

	@Override
	public List<Integer> getFeatureIds() {
		return Collections.emptyList();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Superclass data is written first and the Parcel constructor reads it first, then
		// skuTypeId; both sides must keep this order or the int is read from the wrong position.
		super.writeToParcel(dest, flags);
		dest.writeInt(skuTypeId);
	}

	protected AppFacadeSku(final Parcel in) {
		super(in);
		skuTypeId = in.readInt();
	}

	@Override
	public String getSku() {
		return "custom_sku";
	}

	public static final Parcelable.Creator<AppFacadeSku> CREATOR = new Parcelable.Creator<AppFacadeSku>() {
		@Override
		public AppFacadeSku createFromParcel(final Parcel in) {
			return new AppFacadeSku(in);
		}

		@Override
		public AppFacadeSku[] newArray(final int size) {
			return new AppFacadeSku[size];
		}
	};
}

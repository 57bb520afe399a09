/*
 * Models a bundle item covering the camera and gallery app ids with no features. It lists the
 * Ease, Comfort and Complete tier items as children and always reports itself unavailable; CREATOR
 * restores it from a Parcel.
 */
package pt.fraunhofer.homesmartcompanion.apps.bundle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;

public class CameraBundleSku extends SkuItem {
	@Override
	public List<Integer> getAppIds() {
		return Arrays.asList( AppIds.CAMERA, AppIds.GALLERY );
	}

	@Override
	public List<Integer> getFeatureIds() {
		return Collections.emptyList();
	}

	@Override
	public List<SkuItem> getChildren() {
		// A new list of three new items is built on each call.
		return Arrays.<SkuItem>asList( new EaseSku(), new ComfortSku(), new CompleteSku() );
	}

	public CameraBundleSku() {
	}

	private CameraBundleSku( Parcel in ) {
		super( in );
	}

	@Override
	public String getSku() {
		return "pt.fraunhofer.camera_bundle";
	}

	@Override
	public boolean isAvailable() {
		// Hard-coded false, regardless of any parceled state.
		return false;
	}

	public static final Parcelable.Creator<CameraBundleSku> CREATOR = new Parcelable.Creator<CameraBundleSku>() {
		@Override
		public CameraBundleSku createFromParcel( Parcel in ) {
			return new CameraBundleSku( in );
		}

		@Override
		public CameraBundleSku[] newArray( int size ) {
			return new CameraBundleSku[size];
		}
	};
}

/*
 * Lets the user choose where a new geofence goes: current location, a typed address, or a point
 * picked on the map. The current-location path goes through the presenter, which reverse geocodes
 * on a background executor and calls back onAddressPicked, onCoordinatesPicked or
 * onNoLocationAvailable. The typed-address path returns through onActivityResult under request
 * 2658. Every path ends in openGeofenceMap, which starts GeofenceMapView for request 9375; an OK
 * result from it finishes this screen. The safezone flag is read from the launching intent and
 * forwarded to the map.
 */
package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceAddOptions.mvp;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.InputType;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.location.utils.AddressUtils;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceAddOptions.GeofenceAddOptionsContract;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceMap.mvp.GeofenceMapView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

/**
 * View component for adding a new geofence. Delegates the choice of location to the
 * presenter and to {@link GeofenceMapView}.
 */
public class GeofenceAddOptionsView extends SubscriptionDependantActivity implements
        GeofenceAddOptionsContract.LocationPickListener {
    /**
     * TAG
     */
    public static final String TAG = GeofenceAddOptionsView.class.getSimpleName();
    /**
     * Created in initPresenter during onCreate; the click handlers and openGeofenceMap dereference
     * it, so they rely on onCreate having run first.
     */
    private GeofenceAddOptionsContract.AddOptionsPresenter presenter;

    @BindView(R.id.container_first_option)
    FlatButton mBtnUserCurrentLocation;

    @BindView(R.id.container_second_option)
    FlatButton mBtnSpecifyAddress;

    @BindView(R.id.container_third_option)
    FlatButton mBtnSetOnMap;

    @BindView(R.id.title)
    TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.guideme_fragment_add_location_options);
        // Must come before initPresenter, which may write to mTitle; without the bind mTitle would
        // still be null when the safezone flag is set.
        ButterKnife.bind(this);
        initPresenter();
    }

    @OnClick(R.id.container_first_option)
    void useCurrenLocationClick() {
        presenter.useCurrentLocation();
    }

    @OnClick(R.id.container_second_option)
    void specifyAddressClick() {
        // Opens the shared text-entry screen; its result comes back in onActivityResult under
        // request 2658 and is read by handleAddressResult.
        Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY,
                getString(R.string.insert_address));
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY,
                InputType.TYPE_CLASS_TEXT);
        intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA",
                5);
        // Full screen is requested only when the launcher check returns false.
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        startActivityForResult(intent, 2658);
    }

    @OnClick(R.id.container_third_option)
    void setLocationOnMapClick() {
        // Mode 0 passes null coordinates and a null address; the default branch of openGeofenceMap
        // reads neither.
        openGeofenceMap(null, null, 0);
    }

    @Override
    public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GUIDE_ME);
    }

    public void initPresenter() {
        // If the extra is missing, the flag defaults to false and the standard title from the
        // layout is kept.
        boolean isSafezone = getIntent()
                .getBooleanExtra("poi_extra_is_safezone", false);
        // The background executor runs the reverse geocoding, and the main-thread executor posts
        // its callbacks back to this activity.
        presenter = new GeofenceAddOptionsPresenter(BackgroundExecutor.getInstance(),
                MainThreadExecutor.getInstance(), this, isSafezone);
        if (isSafezone) {
            mTitle.setText(getString(R.string.set_safezone));
        }
    }

    @Override
    public void onNoLocationAvailable() {
        Intent intentDialog = new Intent(this, InformDialogActivity.class);
        intentDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.noLocationDialog);
        intentDialog.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        startActivity(intentDialog);
    }

    @Override
    public void onAddressPicked(Address pickedLocation,double lat, double lon) {
        // The Address is turned into one display string; mode 2 is used because the coordinates
        // are known.
        String address = AddressUtils.formatAddress(pickedLocation, getBaseContext());
        openGeofenceMap(new LatLng(lat,lon), address,
                2);
    }

    @Override
    public void onCoordinatesPicked(double latitude, double longitude) {
        // No address was found, so a localized "unknown" string stands in as the title, while the
        // real coordinates are still sent in mode 2.
        String toolbarTitle = getString(R.string.locationUnknown);
        openGeofenceMap(new LatLng(latitude,longitude), toolbarTitle,
                2);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Any result other than OK is ignored, including a cancelled text entry or a map closed
        // without OK, so this screen stays open.
        if (responseCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 2658: // address typed by the user
                handleAddressResult(data);
                break;
            // After finish(), control falls through into default, which does nothing.
            case 9375: // geofence map finished
                finish();
            default:
                //NOP
        }

    }

    private void handleAddressResult(Intent data) {
        String address = data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
        // Mode 1 sends only the typed text; the map screen gets no coordinates from this path.
        openGeofenceMap(null, address, 1);
    }

    /**
     * Opens the map. Mode 0 picks on the map, 1 starts from a typed address and 2 from known
     * coordinates.
     */
    void openGeofenceMap(LatLng latLng, String address, int mode) {
        // Mode 2 dereferences latLng, so callers must pass non-null coordinates for it; modes 0
        // and 1 never read latLng.
        Intent intent = new Intent(this, GeofenceMapView.class);
        // The safezone flag is forwarded in every mode, so the map screen gets the same choice the
        // user made before opening this screen.
        intent.putExtra("poi_extra_is_safezone", presenter.isSafezone());
        intent.putExtra("map_mode", mode);
        switch (mode) {
            case 1:
                intent.putExtra("poi_extra_address_lon", address);
                break;
            case 2:
                intent.putExtra("poi_extra_address_lon", address);
                intent.putExtra("poi_extra_lat", latLng.latitude);
                intent.putExtra("poi_extra_lon", latLng.longitude);
                break;
            default:
                //nothing to add
                break;
        }

        // Request 9375 matches the onActivityResult case that finishes this activity once the map
        // returns OK.
        startActivityForResult(intent, 9375);
    }
}

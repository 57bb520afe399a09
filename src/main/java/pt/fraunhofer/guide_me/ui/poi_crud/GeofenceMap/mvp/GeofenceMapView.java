/*
 * Activity hosting the map on which a POI or safe-zone location is picked. The activity reads the
 * mode, coordinates, address and safezone flag from its intent and builds the matching presenter.
 * It then requests the map asynchronously and starts the presenter only in onMapReady, so camera
 * calls and getMapCenter run after the map is set. Confirming launches an editor or a dialog for a
 * result, and onActivityResult finishes this screen when those report OK.
 */
package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceMap.mvp;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.utils.AddressUtils;
import pt.fraunhofer.guide_me.ui.poi_crud.GeofenceEdit.mvp.GeofenceEditView;
import pt.fraunhofer.guide_me.ui.safezone_map.mvp.SafezoneMapView;
import pt.fraunhofer.guide_me.util.MapUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

/**
 * Shows a map on which the user picks the location of a POI or of a safe zone.
 */

public class GeofenceMapView extends SubscriptionDependantActivity implements
        OnMapReadyCallback, GeofenceMapContract.View {

    public static final String TAG = "GeofenceMapView";
    /**
     * Passed unchanged to every camera animation that moveCamera starts.
     */
    public static GoogleMap.CancelableCallback cameraCallback;
    SupportMapFragment mapFragment;
    @BindView(R.id.address)
    TextView mMainText;
    @BindView(R.id.geofence_type)
    TextView mGeofenceType;
    private GoogleMap map;
    /**
     * Created in initFromIntent before the map is requested, so it exists by the time onMapReady
     * calls start().
     */
    private GeofenceMapContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guideme_fragment_map);
        // The views must be bound before any presenter call sets text on mMainText or
        // mGeofenceType.
        ButterKnife.bind(this);

        initFromIntent();
        initMap();
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored, so the user stays on the map and can pick again.
        if (resultCode == Activity.RESULT_OK) {
            // 478 is the request code used by both editor launches; an OK from the editor is
            // passed on to this activity's caller before it closes.
            if (requestCode == 478) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (requestCode == 423) {
                finish();
            }
        }
    }

    @OnClick(R.id.confirmButton)
    void onConfirmationBtnClick() {
        presenter.onConfirm();
    }

    @Override
    public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GUIDE_ME);
    }

    public void initFromIntent() {
        Intent mIntent = getIntent();
        boolean isSafezone = mIntent.getBooleanExtra("poi_extra_is_safezone", false);
        // Both coordinates default to 0.0 when missing, and only mode 2 uses them.
        double lat = mIntent.getDoubleExtra("poi_extra_lat", 0.0);
        double lon = mIntent.getDoubleExtra("poi_extra_lon", 0.0);
        int mode = mIntent.getIntExtra("map_mode", 0); //Mode default, free navigation by the user
        // This extra carries the address text in every mode.
        String address = mIntent.getStringExtra("poi_extra_address_lon");

        switch (mode) {
            case 0:
                // In mode 0, the incoming address is replaced by the set_address prompt string.
                // Execution then falls through to case 1, whose presenter replaces the one built
                // here, so mode 0 ends with an address-constructed presenter.
                address = getString(R.string.set_address);
                presenter = new GeofenceMapPresenter(mode, BackgroundExecutor.getInstance(),
                        MainThreadExecutor.getInstance(), this, isSafezone, address);
                // falls through
            case 1:
                presenter = new GeofenceMapPresenter(mode, BackgroundExecutor.getInstance(),
                        MainThreadExecutor.getInstance(), this, isSafezone, address);
                break;
            case 2:
                // Mode 2 is the only mode that uses the coordinate constructor, which positions
                // the camera at the intent's lat and lon.
                presenter = new GeofenceMapPresenter(mode, BackgroundExecutor.getInstance(),
                        MainThreadExecutor.getInstance(), this, isSafezone, lat, lon, address);
                break;
            default:
                break;
        }
    }

    @Override
    public void moveCamera(LatLng latLng, int zoom) {
        MapUtils.animateCamera(map, latLng, zoom, cameraCallback);
    }

    @Override
    public void showAddressText(String text) {
        mMainText.setText(text);
    }

    @Override
    public void showAddress(Address address) {
        mMainText.setText(AddressUtils.formatAddress(address, getBaseContext()));
    }

    @Override
    public void showSafezoneTitle(boolean isSafeZone) {
        // A false flag leaves the layout's existing type text unchanged.
        if (isSafeZone) {
            mGeofenceType.setText(getString(R.string.safezone_title));
        }
    }

    @Override
    public LatLng getMapCenter() {
        // Uses map, so this method depends on onMapReady having already run.
        return map.getCameraPosition().target;
    }

    @Override
    public void openEditorWithAddress(Address address, double lat, double lon, final boolean isSafezone) {
        String addressText = AddressUtils.formatAddress(address, getBaseContext());
        // Safe zones go to SafezoneMapView with safezone_action 2, and other POIs go to
        // GeofenceEditView; both receive the formatted address, lat and lon.
        if (isSafezone) {
            Intent intent = new Intent(this, SafezoneMapView.class); //Configure Safezone
            intent.putExtra("safezone_action", 2);
            intent.putExtra("poi_extra_lat", lat);
            intent.putExtra("poi_extra_lon", lon);
            intent.putExtra("poi_extra_address_lon", addressText);
            // Both branches use request code 478, so an OK from either editor also closes this map
            // with OK.
            startActivityForResult(intent, 478);
        } else {
            Intent intent = new Intent(this, GeofenceEditView.class); //Another intent to geofence
            intent.putExtra("poi_extra_lat", lat);
            intent.putExtra("poi_extra_lon", lon);
            intent.putExtra("poi_extra_address_lon", addressText);
            startActivityForResult(intent, 478);
        }
    }

    @Override
    public void openEditorAtCoordinates(double lat, double lon, final boolean isSafezone) {
        if (isSafezone) {
            Intent intent = new Intent(this, SafezoneMapView.class); //Configure Safezone
            intent.putExtra("safezone_action", 2);
            intent.putExtra("poi_extra_lat", lat);
            intent.putExtra("poi_extra_lon", lon);
            // With no geocoded address, the safezone_title string (or insert_address for POIs) is
            // sent in the address extra.
            intent.putExtra("poi_extra_address_lon", getString(R.string.safezone_title));
            startActivityForResult(intent, 478);
        } else {
            Intent intent = new Intent(this, GeofenceEditView.class);
            intent.putExtra("poi_extra_lat", lat);
            intent.putExtra("poi_extra_lon", lon);
            intent.putExtra("poi_extra_address_lon", getString(R.string.insert_address));
            startActivityForResult(intent, 478);
        }
    }

    @Override
    public void showPoiExists(PointOfInterest poi) {
        Intent intent = new Intent(this, InformDialogActivity.class);
        String msg = String.format(getString(R.string.poi_already_exist), poi.getAddress());
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, msg);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        // The dialog is started without a request code, so dismissing it returns to the map for
        // another choice.
        startActivity(intent);
    }

    @Override
    public void showNoLocationFound() {
        Intent intent = new Intent(this, InformDialogActivity.class);
        String msg = getString(R.string.noLocationMsg);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, msg);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
        // This dialog uses request code 423, and its OK result finishes the activity in
        // onActivityResult.
        startActivityForResult(intent, 423);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Tilt and rotation are disabled, so the map stays flat and north-up while a point is
        // picked.
        this.map.getUiSettings().setTiltGesturesEnabled(false);
        this.map.getUiSettings().setRotateGesturesEnabled(false);
        // Starting here guarantees that the map exists before the presenter moves the camera.
        presenter.start();
    }

    private void initMap() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        // onMapReady is called once the map is available.
        mapFragment.getMapAsync(this);
    }
}

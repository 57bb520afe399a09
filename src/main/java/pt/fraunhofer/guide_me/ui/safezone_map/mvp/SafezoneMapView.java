/*
 * Activity that shows one safezone on a Google map and, when opened to edit or add, lets the user
 * change the radius and save. onCreate turns the intent extras into a presenter, then requests the
 * map asynchronously. When onMapReady arrives the presenter loads the zone and calls back one of
 * the show methods, which build a RadiusOverlay or GeofenceOverlay and animate the camera to it.
 * The radius lives as text in the subtitle view: showRadius writes it, readRadius parses it back,
 * and an external number-input activity edits it, with the result returning in onActivityResult.
 * The overlays, the unit and the finish latch are static fields shared across instances.
 */
package pt.fraunhofer.guide_me.ui.safezone_map.mvp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.CountDownLatch;

import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.SafezoneLocation;
import pt.fraunhofer.guide_me.ui.safezone_map.overlay.GeofenceOverlay;
import pt.fraunhofer.guide_me.ui.safezone_map.overlay.RadiusOverlay;
import pt.fraunhofer.guide_me.util.MapUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class SafezoneMapView extends SubscriptionDependantActivity
        implements GoogleMap.CancelableCallback, OnMapReadyCallback, SafezoneContract.SafezoneView {
    public static final String TAG = SafezoneMapView.class.getSimpleName();
    private GoogleMap map;
    /**
     * These static fields outlive the activity. Each show method replaces the overlay it sets, and
     * onCreate refreshes distanceUnit.
     */
    public static DistanceUnit distanceUnit;
    public static RadiusOverlay radiusOverlay;
    public static GeofenceOverlay polygonOverlay;
    /**
     * onFinish is the GoogleMap.CancelableCallback completion for the camera animations started
     * with this as callback. It counts this latch down only if other code has set it.
     */
    public static CountDownLatch finishLatch;
    /**
     * Holds the safezone_action extra, with the same values as the presenter's mode.
     */
    private int action;

    @BindView(R.id.safezone_name)
    TextView mSubtitle;
    @BindView(R.id.button)
    FlatButton mBtn;
    /**
     * Becomes true once the editable, polygon or place form has been drawn, and radius clicks are
     * ignored until then. showSafezone leaves it false.
     */
    private boolean overlayShown;
    /**
     * Loaded in initMap. Its intrinsic height sizes the label bitmap in every radius draw.
     */
    private Drawable overlayIcon;
    private SafezoneContract.SafezonePresenter presenter;

    @Override
    public void onFinish() {
        if (finishLatch != null) {
            finishLatch.countDown();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before initFromIntent, which touches mSubtitle and mBtn.
        // The presenter must exist before initMap, because onMapReady calls presenter.load().
        super.onCreate(savedInstanceState);
        // Read before any radius is shown, because showRadius and readRadius both use its
        // abbreviation.
        distanceUnit = UnitConverter.forUserSettings().getDistanceUnit(UnitConverter.DistanceScale.MEDIUM);
        setContentView(R.layout.guideme_fragment_safezoneview);
        ButterKnife.bind(this);
        overlayShown = false;
        initFromIntent();

        initMap();
    }

    @OnClick(R.id.safezone_name)
    void onRadiusClick() {
        // After a polygon draw this flag is true as well, but action 0 matches no case, so nothing
        // opens.
        if (overlayShown) {
            // The radius can only be changed while editing (1) or adding (2) a zone.
            switch (action) {
                case 1:
                case 2:
                    // The current radius is passed as text. Request code 3827 matches the check in
                    // onActivityResult.
                    Intent intent = new Intent("pt.fraunhofer.contacts.intent.action.EDIT_NUMBER");
                    intent.putExtra("pt.fraunhofer.contacts.INPUT_NUMBER", String.valueOf(readRadius()));
                    startActivityForResult(intent, 3827);
            }
        }
    }

    @OnClick(R.id.button)
    void onSaveClick() {
        presenter.setRadius(readRadius());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3827) {
            if (resultCode == RESULT_OK) {
                // If parsing throws NumberFormatException, radius keeps Integer.MAX_VALUE; if
                // isValidRadius rejects that, showRadiusError shows the too-big message. An empty
                // result becomes -1, which showRadiusError reports as empty.
                int radius = Integer.MAX_VALUE;
                try {
                    String output = data.getStringExtra("pt.fraunhofer.contacts.OUTPUT_NUMBER");
                    if (output.equals("")) {
                        radius = -1;
                    } else {
                        radius = Integer.parseInt(output);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (presenter.isValidRadius(radius)) {
                    // Both the subtitle, which readRadius parses at save time, and the overlay get
                    // the accepted value.
                    showRadius(radius);
                    radiusOverlay.setRadius(radius);
                    radiusOverlay.draw(overlayIcon.getIntrinsicHeight());
                } else {
                    showRadiusError(radius);
                }
            }
        }
    }

    private void showRadiusError(int radius) {
        DistanceUnit distUnit = UnitConverter.forUserSettings().getDistanceUnit(UnitConverter.DistanceScale.MEDIUM);
        String message;
        // Both limits are given in metres and converted to the user's unit for comparison and
        // display. For a user in metres, 150 gets the too-small message naming 200, and any
        // rejected value of 200 or more gets the too-big message.
        if (radius == -1) {
            message = getString(R.string.emptyRadius);
        } else if (radius < distUnit.convert(200, DistanceUnit.METER)) {
            message = getString(R.string.invalidRadius, Math.round(distUnit.convert(200, DistanceUnit.METER)) + " " + distUnit.getAbbrev());
        } else {
            message = getString(R.string.invalidRadiusTooBig,Math.round(distUnit.convert(5000000, DistanceUnit.METER)) + " " + distUnit.getAbbrev());
        }
        Intent intent = new Intent(this, InformDialogActivity.class);
        intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, message);
        intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);

        startActivity(intent);
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        // Missing extras fall back to action 0 and coordinates 0,0, and getStringExtra gives a
        // null address.
        int action = getIntent().getIntExtra("safezone_action", 0);
        double latitude =  intent.getDoubleExtra("poi_extra_lat", 0);
        double longitude =  intent.getDoubleExtra("poi_extra_lon", 0);
        String address =  intent.getStringExtra("poi_extra_address_lon");
        this.action = action;

        // The subtitle and save button are made visible for any non-zero action. Action 0 leaves
        // them as the layout defines them.
        if (action != 0) {
            mSubtitle.setVisibility(View.VISIBLE);
            mBtn.setVisibility(View.VISIBLE);
        }

        // Created after binding and before initMap, with the background and main-thread executors
        // that the tasks run on.
        presenter = new SafezoneMapPresenter(this, BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance(),
                this, new SafezoneRepositoryImpl(), action, address, latitude, longitude);
    }

    @Override
    public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GUIDE_ME);
    }

    @Override
    public void showSafezone(CircularSafezone safezone) {
        // This is a read-only display. It draws with overlayIcon but leaves overlayShown false, so
        // the radius cannot be clicked.
        radiusOverlay = new RadiusOverlay(this, map, overlayIcon);
        radiusOverlay.updateFrom(safezone);
        radiusOverlay.draw(overlayIcon.getIntrinsicHeight());
        MapUtils.animateCameraToItem(map, radiusOverlay, this);

        // The zone's radius is converted from metres to the user's unit and rounded before
        // display.
        showRadius(Math.round(distanceUnit.convert(safezone.getRadius(), DistanceUnit.METER)));

    }

    @Override
    public void showPolygon(SafezoneLocation zone) {
        polygonOverlay = new GeofenceOverlay(this, map, zone);
        polygonOverlay.draw();
        MapUtils.animateCameraToItem(map, polygonOverlay, this);
        overlayShown = true;
    }

    @Override
    public void showEditableSafezone(CircularSafezone safezone) {
        // A fresh drawable supplies the home marker bitmap, while the label height still comes
        // from overlayIcon.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.guideme_overlay_home, getTheme());
        showRadius(Math.round(distanceUnit.convert(safezone.getRadius(), DistanceUnit.METER)));

        radiusOverlay = new RadiusOverlay(this, map, drawable);
        radiusOverlay.updateFrom(safezone);
        radiusOverlay.draw(overlayIcon.getIntrinsicHeight());
        MapUtils.animateCameraToItem(map, radiusOverlay, this);

        overlayShown = true;
    }

    @Override
    public void showPlace(LatLng location, String address) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.guideme_overlay_home, getTheme());
        // A new place starts with a radius of 500. The subtitle shows it with the user's unit, and
        // the overlay gets the same number.
        showRadius(500);

        radiusOverlay = new RadiusOverlay(this, map, drawable);
        radiusOverlay.setCenter(location);
        radiusOverlay.setRadius(500);
        radiusOverlay.draw(overlayIcon.getIntrinsicHeight());
        MapUtils.animateCameraToItem(map, radiusOverlay, this);

        overlayShown = true;
    }

    @Override
    public void onZoneSaved() {
        // Returns RESULT_OK to the activity that started this one for a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCancel() {
    }

    private void initMap() {
        // Loaded before the map is requested, so it exists by the time onMapReady leads to a draw.
        overlayIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.guideme_overlay_home, getTheme());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(this);
    }

    public void showRadius(int radius) {
        mSubtitle.setVisibility(View.VISIBLE);
        // No space separates the number and the abbreviation, and readRadius depends on this. If
        // the abbreviation were "m", 500 would become "500m", and splitting on "m" would give back
        // 500.
        String text = radius + distanceUnit.getAbbrev();

        mSubtitle.setText(text);
    }

    public int readRadius() {
        // The abbreviation acts as a regular expression in split. Text in any other format, such
        // as the subtitle before a radius is shown, throws NumberFormatException.
        return Integer.valueOf(mSubtitle.getText().toString().split(distanceUnit.getAbbrev())[0]);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Users cannot tilt or rotate the map view.
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);

        // Loading waits for the map because every show method draws onto it.
        presenter.load();
    }
}

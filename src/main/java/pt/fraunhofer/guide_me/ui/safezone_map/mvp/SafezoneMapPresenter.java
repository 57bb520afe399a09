/*
 * Mediates between the safezone map activity and three background tasks, choosing among them by
 * the mode integer. load() either runs LocationLoader, whose callbacks return here and go to the
 * view as a fixed, editable or polygon zone, or, when adding, shows the place given at
 * construction directly. setRadius saves through SafeZoneMapPresenter when editing or through
 * AddZonePresenter when adding, and a finished add closes the view via onZoneAdded. All three
 * tasks share the one repository and report back to this object.
 */
package pt.fraunhofer.guide_me.ui.safezone_map.mvp;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.SafezoneLocation;
import pt.fraunhofer.guide_me.tasks.AddZonePresenter;
import pt.fraunhofer.guide_me.tasks.SafeZoneMapPresenter;
import pt.fraunhofer.guide_me.ui.safezone_map.LocationLoader;
import pt.fraunhofer.guide_me.util.MapUtils;
import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class SafezoneMapPresenter implements
        AddZonePresenter.ZoneAddedListener,
        SafeZoneMapPresenter.SafeZoneMapView,
        LocationLoader.LocationCallback,
        SafezoneContract.SafezonePresenter {
    public static final String TAG = SafezoneMapPresenter.class.getSimpleName();

    private SafezoneContract.SafezoneView view;
    // 0 shows the zone, 1 edits it, 2 adds a new one.
    private int mode;
    private String address;
    private LatLng location;
    private LocationLoader locationLoader;
    private SafeZoneMapPresenter safeZoneMapPresenter;
    private AddZonePresenter addZonePresenter;

    /**
     * Latitude, longitude and address are used only by the add mode. All three tasks are built
     * here whatever the mode.
     */
    public SafezoneMapPresenter(Context context, TaskSubmitter taskSubmitter, MainThreadPoster mainThreadPoster,
            SafezoneContract.SafezoneView view, SafezoneContract.SafezoneRepository repository, int mode,
            String address, double latitude, double longitude) {
        this.view = view;
        this.mode = mode;
        this.address = address;
        this.location = new LatLng(latitude, longitude);
        locationLoader = new LocationLoader(taskSubmitter, mainThreadPoster, repository, this);
        safeZoneMapPresenter = new SafeZoneMapPresenter(taskSubmitter, mainThreadPoster, repository, this, context);
        addZonePresenter = new AddZonePresenter(taskSubmitter, mainThreadPoster, repository, this, context);
    }

    @Override
    public void onSafezoneLoaded(CircularSafezone safezone) {
        // Any mode other than 0 shows the zone as editable. Only modes 0 and 1 reach this point,
        // because load() skips the loader in mode 2.
        if (mode == 0) {
            view.showSafezone(safezone);
        } else {
            view.showEditableSafezone(safezone);
        }
    }

    @Override
    public void onPolygonLoaded(SafezoneLocation zone) {
        // Polygons are shown the same way in every mode.
        view.showPolygon(zone);
    }

    @Override
    public void load() {
        // Mode 1 runs the loader and later gets onSafezoneLoaded, which leads to an editable view.
        // Mode 2 never reads the repository and draws the place passed in.
        if (mode != 2) {
            locationLoader.execute();
        } else {
            view.showPlace(location, address);
        }
    }

    @Override
    public void setRadius(int radius) {
        // Mode 0 falls through both branches, so saving from the view-only screen does nothing.
        if (mode == 1) {
            safeZoneMapPresenter.setDistance(radius);
            safeZoneMapPresenter.execute();
        } else if (mode == 2) {
            // The zone takes metres; the radius comes in the user's unit, as in mode 1.
            DistanceUnit distUnit = UnitConverter.forUserSettings().getDistanceUnit(UnitConverter.DistanceScale.MEDIUM);
            // With the user's unit set to metres the radius passes through unchanged, apart from
            // rounding.
            addZonePresenter.addZone(location, Math.round(DistanceUnit.METER.convert(radius, distUnit)), address);
            addZonePresenter.execute();
        }
    }

    @Override
    public boolean isValidRadius(int radius) {
        // Validation converts to metres the same way setRadius does in mode 2, so the checked
        // value and the saved value agree.
        DistanceUnit distUnit = UnitConverter.forUserSettings().getDistanceUnit(UnitConverter.DistanceScale.MEDIUM);
        return MapUtils.isValidRadius(Math.round(DistanceUnit.METER.convert(radius, distUnit)));
    }

    @Override
    public void onZoneAdded() {
        // AddZonePresenter was given this object as its listener, and this callback lets the view
        // close the screen.
        view.onZoneSaved();
    }
}

/*
 * Describes the camera app entry, which launches CameraMainActivity under AppIds.CAMERA in the
 * CORE group with order 5. Its one dynamic member is getState, which asks the platform for the
 * device's camera count on every call. Every other method returns a constant, and update and reset
 * do nothing.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades;

import android.content.Context;
import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.camera.ui.CameraMainActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;

public class CameraAppFacade extends AbstractAppFacade {

    public static final Parcelable.Creator<CameraAppFacade> CREATOR = new Creator<CameraAppFacade>() {
        @Override
        public CameraAppFacade createFromParcel(Parcel in) {
            return new CameraAppFacade(in);
        }

        @Override
        public CameraAppFacade[] newArray(int size) {
            return new CameraAppFacade[size];
        }
    };

    public CameraAppFacade() {
        super(AppIds.CAMERA, CameraMainActivity.class);
    }

    /**
     * Only CREATOR can call this, and it reads no fields beyond those of AbstractAppFacade.
     */
    private CameraAppFacade(Parcel in) {
        super(in);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.camera);
    }

    @Override
    public LauncherGroup getGroup() {
        return LauncherGroup.CORE;
    }

    @Override
    public void update() {

    }

    @Override
    public void reset() {

    }

    @Override
    public int getState() {
        // a device without a camera reports the lower state
        int numberOfCameras = Camera.getNumberOfCameras();
        // For example, a device with two cameras gives 2 > 0 and returns 4, while one reporting 0
        // returns 1. Nothing is cached, so a change in the camera count shows on the next call.
        return numberOfCameras > 0 ? 4 : 1;
    }

    @Override
    public int getColorRes() {
        return R.drawable.ic_launcher_camera;
    }

    @Override
    public int getOrder() {
        return 5;
    }

    @Override
    public boolean isShortcut() {
        return true;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public List<AppStateListener> getListeners() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}

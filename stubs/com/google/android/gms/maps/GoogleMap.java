/*
 * Stand-in for Google Maps (play-services-maps is not served for the support library): a plain
 * map that keeps its camera and draws nothing, so the screens that show a map can run.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

public class GoogleMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new com.google.android.gms.maps.model.LatLng(0, 0), 2);
    private OnCameraChangeListener cameraChangeListener;

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(cameraPosition);
        if (callback != null) callback.onFinish();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void clear() {
    }

    public void addCircle(CircleOptions options) {
    }

    public void addPolygon(PolygonOptions options) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }
}

/*
 * Stand-in for Google Maps (play-services-maps is not served for the support library): a plain
 * map that keeps its camera and draws nothing, so the screens that show a map can run.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

/*
 * Stand-in for Google Maps (play-services-maps is not served for the support library): a plain
 * map that keeps its camera and draws nothing, so the screens that show a map can run.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

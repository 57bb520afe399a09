/*
 * Stand-in for Google Maps (play-services-maps is not served for the support library): a plain
 * map that keeps its camera and draws nothing, so the screens that show a map can run.
 */
package com.google.android.gms.maps.model;

public final class PolygonOptions {
    public PolygonOptions add(LatLng point) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }
}

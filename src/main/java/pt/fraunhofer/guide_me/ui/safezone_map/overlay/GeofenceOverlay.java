/*
 * Draws a polygon zone on a Google map. draw clears the map, adds the zone's polygon with a
 * translucent green fill and outline, and puts the home icon marker at the zone's position.
 * getCenter exposes the zone's centroid for camera placement.
 */
package pt.fraunhofer.guide_me.ui.safezone_map.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import pt.fraunhofer.components.locationlib.location.geofences.geometry.GeoPoint;
import pt.fraunhofer.guide_me.location.SafezoneLocation;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.R;

public class GeofenceOverlay {

    private final GoogleMap map;
    private Paint textPaint;

    private int textColor = Color.WHITE;

    private PolygonOptions polygonOptions;
    private SafezoneLocation zone;


    public GeofenceOverlay(Context context, GoogleMap map, SafezoneLocation safezoneLocation) {
        this.map = map;
        this.zone = safezoneLocation;

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(Utils.dpToPx(context.getResources(), 16));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(4f, 0f, 0f, Color.BLACK);

    }

    public LatLng getCenter() {
        return zone.getCentroid();
    }

    public void draw() {
        // Clearing first removes everything else on the map, including any earlier radius overlay.
        map.clear();

        polygonOptions = new PolygonOptions()
                .fillColor(Color.argb(100, 120, 220, 0))
                .strokeColor(Color.argb(140, 51, 238, 50));

        // Points are added in the polygon's own order, and the map closes the shape between the
        // last point and the first.
        for (GeoPoint geoPointIterator : zone.getPolygon().getPoints()) {
            polygonOptions.add(new LatLng(geoPointIterator.getLatitude(), geoPointIterator.getLongitude()));
        }

        map.addPolygon(polygonOptions);

        // The marker uses the zone's getLatLng position, not the centroid that getCenter returns.
        final MarkerOptions markerOptions = new MarkerOptions()
                .position(zone.getLatLng())
                .title("H")
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.guideme_overlay_home));

        map.addMarker(markerOptions);
    }
}

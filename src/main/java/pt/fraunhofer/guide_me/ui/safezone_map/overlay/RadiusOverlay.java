/*
 * Draws a circular zone on a Google map as a translucent circle, a home icon marker and a text
 * label marker, and hides the label when the circle gets too small on screen. Callers set the
 * centre and radius, directly or from a CircularSafezone, and then call draw, which clears the map
 * and adds everything again. createLabelBitmap builds the label. A camera listener installed by
 * draw uses getRadiusPixels to remove or restore the label marker as the user zooms, tracking it
 * through radiusMarker and markerVisible.
 */
package pt.fraunhofer.guide_me.ui.safezone_map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.R;

public class RadiusOverlay {

    private final GoogleMap map;
    private final Bitmap homeIcon;
    private final String title;
    private final float textSize;
    private Paint textPaint;

    private CircleOptions circleOptions;
    private LatLng center;
    /**
     * Passed to CircleOptions, which reads it as metres. It also drives the label fit check and
     * getRadiusPixels.
     */
    private int radius;

    /**
     * The label marker currently on the map, or the one most recently removed.
     */
    private Marker radiusMarker;
    private final float titleWidth;

    private boolean showCircle = true;
    private boolean markerVisible = true;

    public RadiusOverlay(Context context, GoogleMap map, Drawable overlayDrawable) {
        this.map = map;
        // The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
        homeIcon = ((BitmapDrawable) (overlayDrawable)).getBitmap();
        title = context.getResources().getString(R.string.safetyRadiusSafezoneTitle);
        textSize = Utils.dpToPx(context.getResources(), 16);

        // Set up paint to draw the title.
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(4f, 0f, 0f, Color.BLACK);
        // Measured once. The label bitmap width and the hide threshold both derive from it.
        titleWidth = textPaint.measureText(title);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void updateFrom(CircularSafezone circularSafezone) {
        // The zone's radius and coordinates replace any earlier centre and radius.
        radius = circularSafezone.getRadius();
        center = new LatLng(circularSafezone.getLatitude(), circularSafezone.getLongitude());
    }

    public void draw(final int height) {
        // center must be set before drawing. Clearing removes the markers and circle from any
        // earlier draw.
        map.clear();

        circleOptions = new CircleOptions()
                .center(center)
                .radius(radius)
                .fillColor(Color.argb(50, 120, 220, 0))
                .strokeColor(Color.argb(140, 51, 238, 50));
        if (showCircle) {
            map.addCircle(circleOptions);

            radiusMarker = map.addMarker(new MarkerOptions()
                    .position(center)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(createLabelBitmap(height))));
            markerVisible = true;

            // Replaces any listener from an earlier draw. markerVisible is reset above because
            // each draw adds a fresh label.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // If the title measures 100 px, the threshold is 130 px. When the projected
                    // span drops below that the label is removed, and when it reaches 130 or more
                    // a new label marker is added.
                    final double labelWidth = titleWidth * 1.3;
                    // Calculate the circle's width in pixels.
                    final int circleRadiusPixels = getRadiusPixels();

                    if ((float) circleRadiusPixels < labelWidth) {
                        if (markerVisible) {
                            // markerVisible prevents removing the same marker twice and adding
                            // duplicate labels.
                            radiusMarker.remove();
                            markerVisible = false;
                        }
                    } else {
                        if (!markerVisible) {
                            radiusMarker = map.addMarker(new MarkerOptions()
                                    .position(center)
                                    .icon(BitmapDescriptorFactory
                                            .fromBitmap(createLabelBitmap(height))));
                            markerVisible = true;
                        }
                    }
                }
            });
        }

        // The home icon is added after the label and outside the showCircle check, so every draw
        // places it.
        map.addMarker(new MarkerOptions()
                .position(center)
                .icon(BitmapDescriptorFactory
                        .fromBitmap(homeIcon)));
    }

    private Bitmap createLabelBitmap(int height) {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // The text baseline sits at textSize near the top of the bitmap, leaving height plus 10 px
        // below it. With a marker's default bottom-centre anchor, the label therefore appears
        // above the home icon at the same position.
        Bitmap bmp = Bitmap.createBitmap((int) (titleWidth + 10), (int) (10 + textSize + height), conf);
        Canvas canvas = new Canvas(bmp);
        // Draw the title only if it fits within a quarter of the circle's circumference.
        final double circumference = Math.PI * radius;
        // For a radius of 100 the limit is about 157, so a title measured wider than 157 px leaves
        // the bitmap blank.
        if (titleWidth <= circumference / 2) {
            // The x value, 5 plus half the title width, is the horizontal centre because the paint
            // centres text on it.
            canvas.drawText(title,
                    5 + (int)(titleWidth / 2),
                    textSize, textPaint);
        }
        return bmp;
    }

    /**
     * Returns the circle's visible width in screen pixels.
     */
    private int getRadiusPixels() {
        Projection projection = map.getProjection();
        // This factor grows away from the equator, reaching 2 at 60 degrees, which widens the
        // longitude offset for the same radius.
        double distanceKmRadiusFactor = 1 / Math.cos(Math.toRadians(center
                .latitude));
        // oneLngInMeters is the radius scaled by the constant and that factor. It is then added to
        // and subtracted from the centre longitude to give two points on the centre's latitude.
        float oneLngInMeters = (float) (radius * 8.9831565e-6f * distanceKmRadiusFactor);
        LatLng eastMostPoint = new LatLng(center.latitude,
                center.longitude + oneLngInMeters);
        LatLng westMostPoint = new LatLng(center.latitude,
                center.longitude - oneLngInMeters);
        Point eastMostPointPixels = projection.toScreenLocation(eastMostPoint);
        Point westMostPointPixels = projection.toScreenLocation(westMostPoint);
        // abs keeps the result non-negative whichever point projects further left.
        return Math.abs(westMostPointPixels.x - eastMostPointPixels.x);
    }
}

/*
 * Declares the two sides of the map-picking screen. The presenter is started once the map is
 * ready, is asked to confirm the chosen centre, and is destroyed along with the screen. The view
 * exposes the camera, text, editor-launch and dialog operations that the presenter drives.
 */
package pt.fraunhofer.guide_me.ui.poi_crud.GeofenceMap.mvp;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.location.PointOfInterest;

public class GeofenceMapContract {

    interface View {
        void moveCamera(LatLng latLng, int zoom);

        void showAddressText(String address);

        void showAddress(Address address);

        void showSafezoneTitle(boolean isSafeZone);

        /**
         * Returns the point under the map centre, which the presenter treats as the user's choice.
         */
        LatLng getMapCenter();

        void openEditorWithAddress(final Address address, double lat, double lon, final boolean isSafezone);

        void openEditorAtCoordinates(double lat, double lon, final boolean isSafezone);

        void showPoiExists(PointOfInterest poi);

        void showNoLocationFound();
    }

    interface Presenter {

        void start();

        void destroy();

        void onConfirm();
    }
}

/*
 * Groups the three interfaces of the safezone map screen: the view the presenter draws into, the
 * repository that reads and stores zones, and the presenter the view drives.
 */
package pt.fraunhofer.guide_me.ui.safezone_map.mvp;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.SafezoneLocation;

public class SafezoneContract {

    public interface SafezoneView {
        public void showSafezone(CircularSafezone safezone);

        public void showPlace(LatLng location, String address);

        void showPolygon(SafezoneLocation zone);

        void onZoneSaved();

        void showEditableSafezone(CircularSafezone safezone);
    }

    /**
     * Implemented by SafezoneRepositoryImpl, whose save methods block until the store write
     * completes.
     */
    public interface SafezoneRepository {
        Safezone getSafezone();

        void saveRadius(Context context, int radius);

        void saveSafezone(CircularSafezone safezone);
    }

    /**
     * isValidRadius and setRadius take the radius in the user's distance unit, as the view reads
     * it from its subtitle.
     */
    public interface SafezonePresenter {
        void load();

        void setRadius(int radius);

        boolean isValidRadius(int radius);
    }
}

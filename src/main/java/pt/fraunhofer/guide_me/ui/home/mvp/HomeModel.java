package pt.fraunhofer.guide_me.ui.home.mvp;

import java.util.List;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.core.GuideMeState;

public class HomeModel {

    /**
     *
     * @return A list of user's saved POIs
     */
    public List<PointOfInterest> loadPointsOfInterest() {
        // Read from the GuideMeFacade singleton on every call, with no caching here.
        return GuideMeFacade.getInstance().getPoiHelper().getPointsOfInterest();
    }

    /**
     * If the user's location is not available, request a fix.
     */
    public static void requestLocationFix() {
        // Only an unknown location sets NEED_FIX. An existing location leaves the status
        // unchanged.
        if (GuideMeFacade.getInstance().getLocation() == null) {
            GuideMeFacade.getInstance().getGpsManager().getGuideMeState().changeStatus(GuideMeState.Status.NEED_FIX, false);
        }
    }

}

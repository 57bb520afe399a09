/*
 * Declares the three interfaces of the point-of-interest overview screen: a presenter that the
 * view queries and commands, a view that receives display calls, and a model. The model's five
 * methods repeat the presenter's queries for the POI, the current location, preconditions and
 * route data.
 */
package pt.fraunhofer.guide_me.ui.poi_overview.mvp;

import android.support.v4.util.Pair;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;

public class PoiOverviewContract {
    interface PoiPresenter {

        void start();

        PointOfInterest getPoi();

        LocationFhp getCurrentLocation();

        boolean isPoiSaved();

        boolean isSafezone();

        void deletePoi();

        /**
         * Returns a string resource id for the first unmet navigation precondition; the view reads
         * 0 as all preconditions met.
         */
        int getPreconditionError();

        boolean isRouteTooLong(GuideMeFacade.ModeOfTravel modeOfTravel);

        Pair<Float, Long> getRouteInfo(GuideMeFacade.ModeOfTravel modeOfTravel);

    }

    interface PoiView {

        void showRouteInfo(float walkingDistance, long walkingDuration, float bikingDistance,
                long bikingDuration);

        void showPoi(PointOfInterest poi);

        void showUnableToCalculate();

        void showAlreadyHere();

    }

    interface PoiModel {

        PointOfInterest getPoi();

        boolean isRouteTooLong(GuideMeFacade.ModeOfTravel modeOfTravel);

        Pair<Float, Long> getRouteInfo(GuideMeFacade.ModeOfTravel modeOfTravel);

        LocationFhp getCurrentLocation();

        int getPreconditionError();

    }
}

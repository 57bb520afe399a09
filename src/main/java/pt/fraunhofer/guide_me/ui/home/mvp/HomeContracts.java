/*
 * Declares the home screen's two sides: the presenter starts loading and handles a chosen POI,
 * while the view shows the list or a single POI.
 */
package pt.fraunhofer.guide_me.ui.home.mvp;

import java.util.List;

import pt.fraunhofer.guide_me.location.PointOfInterest;

public class HomeContracts {

    interface HomePresenter {
        void start();

        void selectPoi(PointOfInterest poi);
    }

    interface HomeView {
        void showPoints(List<PointOfInterest> result);

        void showPoi(PointOfInterest poi);

    }
}

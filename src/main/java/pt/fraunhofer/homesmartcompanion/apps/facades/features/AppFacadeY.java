/*
 * Binds the shared feature facade behavior to one app by passing AppIds.APP_Y to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.features;

import pt.fraunhofer.homesmartcompanion.apps.AbstractFeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

public class AppFacadeY extends AbstractFeatureFacade {

    public AppFacadeY() {
        super(AppIds.APP_Y);
    }

}

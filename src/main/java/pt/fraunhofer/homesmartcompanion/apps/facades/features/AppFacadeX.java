/*
 * Binds the shared feature facade behavior to one app by passing AppIds.APP_X to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.features;

import pt.fraunhofer.homesmartcompanion.apps.AbstractFeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

public class AppFacadeX extends AbstractFeatureFacade {

    public AppFacadeX() {
        super(AppIds.APP_X);
    }

}

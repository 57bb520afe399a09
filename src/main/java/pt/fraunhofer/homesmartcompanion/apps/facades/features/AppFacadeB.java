/*
 * Binds the shared feature facade behavior to one app by passing AppIds.APP_B to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.features;

import pt.fraunhofer.homesmartcompanion.apps.AbstractFeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

public class AppFacadeB extends AbstractFeatureFacade {

    public AppFacadeB() {
        super(AppIds.APP_B);
    }

}

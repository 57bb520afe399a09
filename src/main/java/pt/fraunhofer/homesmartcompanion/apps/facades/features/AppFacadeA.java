/*
 * Binds the shared feature facade behavior to one app by passing AppIds.APP_A to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.features;

import pt.fraunhofer.homesmartcompanion.apps.AbstractFeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

public class AppFacadeA extends AbstractFeatureFacade {

    public AppFacadeA() {
        super(AppIds.APP_A);
    }

}

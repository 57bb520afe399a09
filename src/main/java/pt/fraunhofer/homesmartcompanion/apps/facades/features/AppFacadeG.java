/*
 * Binds the shared feature facade behavior to one app by passing AppIds.APP_G to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.features;

import pt.fraunhofer.homesmartcompanion.apps.AbstractFeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

public class AppFacadeG extends AbstractFeatureFacade {

    public AppFacadeG() {
        super(AppIds.APP_G);
    }

}

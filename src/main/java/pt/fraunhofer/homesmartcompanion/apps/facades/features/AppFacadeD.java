/*
 * Binds the shared feature facade behavior to one app by passing AppIds.APP_D to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.features;

import pt.fraunhofer.homesmartcompanion.apps.AbstractFeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

public class AppFacadeD extends AbstractFeatureFacade {

    public AppFacadeD() {
        super(AppIds.APP_D);
    }

}

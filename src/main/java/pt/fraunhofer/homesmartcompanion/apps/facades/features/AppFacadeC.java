/*
 * Binds the shared feature facade behavior to one app by passing AppIds.APP_C to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.features;

import pt.fraunhofer.homesmartcompanion.apps.AbstractFeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

public class AppFacadeC extends AbstractFeatureFacade {

    public AppFacadeC() {
        super(AppIds.APP_C);
    }

}

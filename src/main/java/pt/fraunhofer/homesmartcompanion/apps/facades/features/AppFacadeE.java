/*
 * Binds the shared feature facade behavior to one app by passing AppIds.APP_E to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.features;

import pt.fraunhofer.homesmartcompanion.apps.AbstractFeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

public class AppFacadeE extends AbstractFeatureFacade {

    public AppFacadeE() {
        super(AppIds.APP_E);
    }

}

/*
 * Binds the shared feature facade behavior to one app by passing AppIds.APP_Z to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.features;

import pt.fraunhofer.homesmartcompanion.apps.AbstractFeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

public class AppFacadeZ extends AbstractFeatureFacade {

    public AppFacadeZ() {
        super(AppIds.APP_Z);
    }

}

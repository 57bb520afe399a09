/*
 * Binds the shared feature facade behavior to one app by passing AppIds.APP_F to the superclass.
 */
package pt.fraunhofer.homesmartcompanion.apps.facades.features;

import pt.fraunhofer.homesmartcompanion.apps.AbstractFeatureFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

public class AppFacadeF extends AbstractFeatureFacade {

    public AppFacadeF() {
        super(AppIds.APP_F);
    }

}

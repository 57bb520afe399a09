/*
 * Gets the current `Safezone` by having the POI store assess location against the shared
 * `GpsManager`. Each call does a fresh assessment and nothing is cached.
 */
package pt.fraunhofer.guide_me.ui.safezone.mvp;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.core.GpsManager;

public class SafezoneDataSource implements SafezoneContract.SafezoneContractProvider{

    @Override
    public Safezone getSafezone() {
        GpsManager gpsManager = GuideMeFacade.getInstance().getGpsManager();
        // Both the `GpsManager` and the POI store come from the same `GuideMeFacade` singleton.
        return GuideMeFacade.getInstance().getPoiStore().assessLocation(gpsManager);
    }
}

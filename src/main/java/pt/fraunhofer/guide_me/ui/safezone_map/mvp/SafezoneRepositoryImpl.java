/*
 * Backs the safezone screen with the GuideMe facade. getSafezone asks the POI store to assess the
 * location using the GPS manager. The two save methods put a circular zone into the GPS manager's
 * state and then write its model. Each save blocks on the model's asynchronous save and turns a
 * failure or an interruption into IllegalStateException.
 */
package pt.fraunhofer.guide_me.ui.safezone_map.mvp;

import android.content.Context;

import java.util.concurrent.ExecutionException;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.couch.ISafezoneModel;

public class SafezoneRepositoryImpl implements SafezoneContract.SafezoneRepository {

    public static final String TAG = SafezoneRepositoryImpl.class.getSimpleName();
    private GpsManager gpsManager;

    public SafezoneRepositoryImpl(){
        // The GPS manager is fetched once here and reused by every method.
        gpsManager = GuideMeFacade.getInstance().getGpsManager();
    }

    @Override
    public Safezone getSafezone() {
        return GuideMeFacade.getInstance().getPoiStore().assessLocation(gpsManager);
    }

    @Override
    public void saveRadius(Context context, int radius) {
        // Changes the stored circular model's radius in place, then wraps that model in a new
        // CircularSafezone for the live state.
        ISafezoneModel model = GuideMeFacade.getInstance().getPoiStore().getCircularSafezone();
        model.setRadius(radius);

        CircularSafezone safezone = new CircularSafezone(context, gpsManager, model);
        // The state is updated before the write, so if the save fails the state already holds the
        // new zone.
        gpsManager.getGuideMeState().setSafeZone(safezone, false);
        try {
            model.saveAsync().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag, which the blocking get cleared when it threw, before
            // rethrowing.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Safezone not saved", e);
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw new IllegalStateException("Safezone not saved", e);
        }
    }

    @Override
    public void saveSafezone(CircularSafezone safezone) {
        gpsManager.getGuideMeState().setSafeZone(safezone, false);
        // Unlike saveRadius, this creates a new model from the given zone through the guide store
        // instead of editing the POI store's model.
        ISafezoneModel model = GuideMeFacade.getInstance().getGuideStore().createSafezoneModel(safezone);

        try {
            model.saveAsync().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Safezone not saved", e);
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw new IllegalStateException("Safezone not saved", e);
        }
    }
}

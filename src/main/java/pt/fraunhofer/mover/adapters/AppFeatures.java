/*
 * Supplies the app-specific pieces that Mover asks DefaultFeatures for: record storage backed by
 * the Couch connection, a logging switch taken from the subscription, and FES questionnaire scores
 * as the activity defaults.
 */
package pt.fraunhofer.mover.adapters;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionFeatures;
import pt.fraunhofer.mover.algorithms.fallrisk.Scorable;
import pt.fraunhofer.mover.couch.MoverRecordCouchStore;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.mover.system.DefaultFeatures;
import pt.fraunhofer.questionnaires.FesScoreProvider;

public class AppFeatures extends DefaultFeatures {

    @Override
    public DataStore createStorage() {
        return new MoverRecordCouchStore(CouchManager.getInstance().getConnection());
    }

    @Override
    public boolean isLoggingEnabled() {
        return SubscriptionFeatures.hasLogging();
    }

    @Override
    public Scorable createActivityDefaults() {
        return new FesScoreProvider();
    }
}

/*
 * Task that, when run, logs and then stops the change tracker the given Puller holds at that
 * moment, not at construction.
 */
package com.couchbase.lite.replicator;

import com.couchbase.lite.AsyncTask;
import com.couchbase.lite.Database;
import com.couchbase.lite.util.Log;

class Puller$2 implements AsyncTask {
    final Puller puller;

    Puller$2(Puller puller) {
        this.puller = puller;
    }

    @Override
    public void run(Database database) {
        Log.d("Sync", "%s: stopping changeTracker: %s", this, puller.changeTracker);
        puller.changeTracker.stop();
    }
}

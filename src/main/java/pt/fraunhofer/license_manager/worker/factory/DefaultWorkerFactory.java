/*
 * Factory that knows a single worker, ValidationWorker, matched by its ID.
 */
package pt.fraunhofer.license_manager.worker.factory;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.license_manager.worker.Worker;
import pt.fraunhofer.license_manager.worker.default_worker.ValidationWorker;

public class DefaultWorkerFactory implements WorkerFactory {
    public DefaultWorkerFactory() {
    }

    @Override
    public Worker createWorker(String id) throws UnknownFactoryException {
        // A null or empty id, and any id other than ValidationWorker.ID, throws
        // UnknownFactoryException. Each match gets a fresh instance.
        if (TextUtils.isEmpty(id)) {
            throw new UnknownFactoryException("Empty workerId");
        } else if (!id.equals(ValidationWorker.ID)) {
            throw new UnknownFactoryException(id);
        } else {
            return new ValidationWorker();
        }
    }

    @Override
    public List<Worker> getWorkers() {
        // Returns a fixed-size list holding one new ValidationWorker on each call.
        return Arrays.asList(new Worker[]{new ValidationWorker()});
    }
}

/*
 * Creates license workers for the license manager. createWorker accepts only the LicenseWorker id
 * and throws UnknownFactoryException for any other id. getWorkers returns a fixed-size list
 * holding one new LicenseWorker.
 */
package pt.fraunhofer.homesmartcompanion.security.worker;

import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.license_manager.worker.Worker;
import pt.fraunhofer.license_manager.worker.factory.UnknownFactoryException;
import pt.fraunhofer.license_manager.worker.factory.WorkerFactory;

public class LicenseWorkerFactory implements WorkerFactory {

    public LicenseWorkerFactory(){ }

    @Override
    public Worker createWorker(String factoryId) throws UnknownFactoryException {
        if(!LicenseWorker.WORKER_NAME.equals(factoryId)) {
            throw new UnknownFactoryException("Unknown worker: " + factoryId);
        }
        return new LicenseWorker();
    }

    @Override
    public List<Worker> getWorkers() {
        return Arrays.asList(
                new Worker[] {
                        new LicenseWorker()
                });
    }
}

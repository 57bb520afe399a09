/*
 * Contract for creating workers by id and for listing every worker a factory offers.
 */
package pt.fraunhofer.license_manager.worker.factory;

import java.util.List;

import pt.fraunhofer.license_manager.worker.Worker;

public interface WorkerFactory {
    Worker createWorker(String id) throws UnknownFactoryException;

    List<Worker> getWorkers();
}

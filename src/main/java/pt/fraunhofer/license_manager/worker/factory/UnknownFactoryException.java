/*
 * Thrown when a worker id has no matching worker. The message is the id or a short reason.
 */
package pt.fraunhofer.license_manager.worker.factory;

public class UnknownFactoryException extends Exception {
    public UnknownFactoryException(String id) {
        super(id);
    }
}

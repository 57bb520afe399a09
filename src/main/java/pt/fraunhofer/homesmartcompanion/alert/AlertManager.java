/*
 * Process-wide holder for the alert repository and model factory. The instance is created by the
 * holder class on the first getInstance call. init must run before either getter, which throw
 * IllegalStateException while their field is null; calling init again replaces both.
 */
package pt.fraunhofer.homesmartcompanion.alert;

import pt.fraunhofer.homesmartcompanion.alert.interfaces.AlertFactory;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.AlertRepository;

public class AlertManager {

    private AlertRepository repository;
    private AlertFactory modelFactory;

    private AlertManager() {
    }

    public static AlertManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(AlertRepository repository, AlertFactory modelFactory) {
        this.modelFactory = modelFactory;
        this.repository = repository;
    }

    public AlertRepository getRepository() {
        if (this.repository == null) {
            throw new IllegalStateException("The database repository is null, are you " +
                    "sure you didn't forget to call init first?");
        }

        return this.repository;
    }

    public AlertFactory getModelFactory() {
        if (this.modelFactory == null) {
            throw new IllegalStateException("The database model factory is null, are you " +
                    "sure you didn't forget to call init first?");
        }

        return this.modelFactory;
    }

    /**
     * The JVM creates INSTANCE once, thread-safely, when this holder class is first loaded.
     */
    private static class InstanceHolder {
        private static final AlertManager INSTANCE = new AlertManager();
    }
}

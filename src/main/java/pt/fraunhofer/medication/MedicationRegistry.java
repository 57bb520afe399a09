/*
 * Process-wide singleton holding the host and repository used by the medication module. initialize
 * must run before getHost or getRepository, which otherwise return null.
 */
package pt.fraunhofer.medication;

import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;

public class MedicationRegistry {

    private static MedicationRegistry instance;

    private MedicationHost host;
    private MedicationRepository repository;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized MedicationRegistry getInstance() {
        if (instance == null) {
            instance = new MedicationRegistry();
        }
        return instance;
    }

    private MedicationRegistry() {

    }

    /**
     * Each call replaces both references, and this method is not synchronized.
     */
    public void initialize(MedicationHost host, MedicationRepository repository) {
        this.host = host;
        this.repository = repository;
    }

    public MedicationHost getHost() {
        return host;
    }

    public MedicationRepository getRepository() {
        return repository;
    }
}

package pt.fraunhofer.license_manager.validation;

/**
 * A check run after each valid license, e.g. usage accounting.
 */
public interface Validatable {
    boolean isValid();
}

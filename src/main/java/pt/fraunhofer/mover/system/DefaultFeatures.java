package pt.fraunhofer.mover.system;

import pt.fraunhofer.mover.algorithms.fallrisk.Scorable;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.mover.storage.sqlite.SqliteDataStore;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Fallback features. Mover.start replaces this object with the caller's one when that is not null.
 */
public class DefaultFeatures {

    /**
     * Returns null if the SQLite store cannot be created. Mover.getStorage then keeps storage null
     * and tries again on its next call.
     */
    public DataStore createStorage() {
        try {
            return new SqliteDataStore();
        } catch (MoverNotCreatedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isLoggingEnabled() {
        return false;
    }

    public Scorable createActivityDefaults() {
        return null;
    }

    public boolean isFallDetectionEnabled() {
        return false;
    }

    public boolean isEnergyEnabled() {
        return false;
    }

    public boolean isFallRiskEnabled() {
        return true;
    }

    public boolean isDataSaverEnabled() {
        return true;
    }

    /** Starts the pressure sensor and its calibration with the sensors. */
    public boolean isAlgorithmEnabled() {
        return false;
    }

    /** Lets the falling state compare the pressure baseline. */
    public boolean isBaselineEnabled() {
        return false;
    }

    /** Checks the light sensor (phone in a pocket) before a fall is raised. */
    public boolean isPocketCheckEnabled() {
        return false;
    }

    /** Lets the long-lay detector reject poses whose magnitude is far from gravity. */
    public boolean isGravityFiltered() {
        return false;
    }

}

/*
 * Contract for a phone usage source: it reports the current usage, starts and stops tracking, and
 * re-evaluates on demand.
 */
package pt.fraunhofer.mover.algorithms.phoneusage;

import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public interface PhoneUsageListener {
    MoverConstants.PhoneUsage getPhoneUsage();

    void start() throws MoverNotCreatedException;

    void stop() throws MoverNotCreatedException;

    void refresh() throws MoverNotCreatedException;
}

/*
 * Defines the stance and physical-activity labels the ADL classifiers produce, each with a display
 * string and a MET value used in energy estimates. Cases without a MET value are reported through
 * ErrorReporter and given a MET of 0.
 */
package pt.fraunhofer.mover.algorithms.adl;

import pt.fraunhofer.mover.utils.errors.ErrorReporter;

/**
 * Interface with enums used by the ADL detection algorithms with their
 * respective names associated, for debugging and state checking purposes.
 *
 */
public interface ADLConstants {

    /**
     * The display string matches the constant name for every stance except LAY, whose string is
     * LAY_DOWN.
     */
    enum Stance {
        SIT("SIT"),
        STAND("STAND"),
        LAY("LAY_DOWN"),
        TRANSITION("TRANSITION"),
        USING_PHONE("USING_PHONE"),
        NO_USAGE("NO_USAGE"); // When not using the phone at all (Charging)


        public final String name;

        Stance(String name) {
            this.name = name;
        }

        /**
         * @return the stance MET value
         */
        public float getMETS() {
            // Each of the six constants has its own branch, so the final error branch is reached
            // only if a constant is added without a value here.
            if (this == SIT) {
                return 1.2f;
            } else if (this == STAND) {
                return 1.4f;
            } else if (this == LAY) {
                return 1.05f;
            } else if (this == TRANSITION) {
                return 2.5F;
            } else if (this == NO_USAGE) {
                return 1f;
            } else if (this == USING_PHONE) {
                return 1.3f;
            } else {
                ErrorReporter.report(new Exception("What stance is this?? " + this + ", " + name));
                return 0f;
            }
        }
    }

    enum PhysicalActivity {
        WALK("WALK"),
        RUN("RUNNING"),
        CYCLE("CYCLING"),
        TILT("TILTING"),
        INACTIVE("INACTIVE"), // When stance is enough - no need to specify activity!
        DOWNSTAIRS("DOWNSTAIRS"),
        UPSTAIRS("UPSTAIRS");

        public final String name;

        PhysicalActivity(String name) {
            this.name = name;
        }

        /**
         * Only UPSTAIRS, DOWNSTAIRS, CYCLE and TILT have a value here. WALK, RUN and INACTIVE
         * reach the last branch, which reports an exception and returns 0.
         */
        public float getMETS() {
            if (this == UPSTAIRS) {
                return 8;
            } else if (this == DOWNSTAIRS) {
                return 3;
            } else if (this == CYCLE) {
                return 8;
            } else if (this == TILT) {
                return 1;
            } else {
                ErrorReporter.report(new Exception("What stance is this?? " + this + ", " + name));
                return 0f;
            }
        }

        /**
         * Matches by substring in declaration order and returns the first constant whose display
         * string occurs in the input, so RUNNING_FAST gives RUN. With no match it returns null.
         */
        public static PhysicalActivity getByName(String name) {
            for (PhysicalActivity pa : PhysicalActivity.values()) {
                if (name.contains(pa.name)) {
                    return pa;
                }
            }
            return null;
        }
    }
}

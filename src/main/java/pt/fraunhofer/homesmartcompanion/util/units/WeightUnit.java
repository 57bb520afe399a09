/*
 * Converts weights among pounds, ounces and kilograms with fixed factors: 2.2046225 pounds and
 * 35.27396 ounces per kilogram, and 16 ounces per pound. Each constant converts straight to each
 * unit, and convert asks the source unit to express the value in the receiving unit.
 */
package pt.fraunhofer.homesmartcompanion.util.units;

/**
 * Weight units enum
 */
public enum WeightUnit {
    POUND {
        @Override
        public float toKilograms(float value) {
            // Inverse of KILOGRAM.toPounds, so 2.2046225 lb gives 1 kg.
            return value / 2.2046225f;
        }

        @Override
        public float toPounds(float value) {
            return value;
        }

        @Override
        public float toOunces(float value) {
            return value * 16;
        }

        @Override
        public float convert(float value, WeightUnit from) {
            // Example: POUND.convert(2, KILOGRAM) calls KILOGRAM.toPounds(2) and returns about
            // 4.409 lb.
            return from.toPounds(value);
        }

        @Override
        public String getAbbrev() {
            return "lb";
        }
    },
    OUNCE {
        @Override
        public float toKilograms(float value) {
            return value / 35.27396f;
        }

        @Override
        public float toPounds(float value) {
            // Integer literal 16 is promoted to float, so 8 oz gives 0.5 lb rather than a
            // truncated result.
            return value / 16;
        }

        @Override
        public float toOunces(float value) {
            return value;
        }

        @Override
        public float convert(float value, WeightUnit from) {
            return from.toOunces(value);
        }

        @Override
        public String getAbbrev() {
            return "oz";
        }
    },
    KILOGRAM {
        @Override
        public float toKilograms(float value) {
            return value;
        }

        @Override
        public float toPounds(float value) {
            return value * 2.2046225f;
        }

        @Override
        public float toOunces(float value) {
            return value * 35.27396f;
        }

        @Override
        public float convert(float value, WeightUnit from) {
            // Example: KILOGRAM.convert(32, OUNCE) returns OUNCE.toKilograms(32), 32 / 35.27396,
            // about 0.907 kg.
            return from.toKilograms(value);
        }

        @Override
        public String getAbbrev() {
            return "kg";
        }
    };

    /**
     * All three constants override this and the to-unit methods, so these throwing bodies are
     * reached only by a constant added without its own overrides.
     */
    public float convert(float value, WeightUnit from) {
        throw new AbstractMethodError();
    }

    public abstract String getAbbrev();

    public float toKilograms(float value) {
        throw new AbstractMethodError();
    }

    public float toPounds(float value) {
        throw new AbstractMethodError();
    }

    public float toOunces(float value) {
        throw new AbstractMethodError();
    }
}

/*
 * Converts speeds among meters per second, kilometers per hour and miles per hour. Each constant
 * converts straight to every unit with a fixed factor (3.6, 2.2369363 or 1.609344) instead of
 * routing through one hub, and convert asks the source unit to express the value in the receiving
 * unit.
 */
package pt.fraunhofer.homesmartcompanion.util.units;

/**
 * Speed Units enum
 */
public enum SpeedUnit {
    METER_PER_SECOND {
        @Override
        public float toMeterPerSecond(float value) {
            return value;
        }

        @Override
        public float toKilometerPerHour(float value) {
            // One m/s is 3600 m per 1000 per hour, so 10 m/s gives 36 km/h.
            return value * 3.6f;
        }

        @Override
        public float toMilePerHour(float value) {
            return value * 2.2369363f;
        }

        @Override
        public float convert(float value, SpeedUnit from) {
            // Example: METER_PER_SECOND.convert(36, KILOMETER_PER_HOUR) calls
            // KILOMETER_PER_HOUR.toMeterPerSecond(36) and returns 10.
            return from.toMeterPerSecond(value);
        }

        @Override
        public String getAbbrev() {
            return "m/s";
        }
    },
    KILOMETER_PER_HOUR {
        @Override
        public float toMeterPerSecond(float value) {
            return value / 3.6f;
        }

        @Override
        public float toKilometerPerHour(float value) {
            return value;
        }

        @Override
        public float toMilePerHour(float value) {
            // 1.609344 is kilometers per mile, so 100 km/h gives about 62.14 mph.
            return value / 1.609344f;
        }

        @Override
        public float convert(float value, SpeedUnit from) {
            return from.toKilometerPerHour(value);
        }

        @Override
        public String getAbbrev() {
            return "km/h";
        }
    },
    MILE_PER_HOUR {
        @Override
        public float toMeterPerSecond(float value) {
            return value / 2.2369363f;
        }

        @Override
        public float toKilometerPerHour(float value) {
            return value * 1.609344f;
        }

        @Override
        public float toMilePerHour(float value) {
            return value;
        }

        @Override
        public float convert(float value, SpeedUnit from) {
            return from.toMilePerHour(value);
        }

        @Override
        public String getAbbrev() {
            return "mph";
        }
    };

    /**
     * Overridden by all three constants; only a constant added without its own overrides would
     * reach these throwing bodies.
     */
    public float convert(float value, SpeedUnit from) {
        throw new AbstractMethodError();
    }

    public abstract String getAbbrev();

    public float toMeterPerSecond(float value) {
        throw new AbstractMethodError();
    }

    public float toKilometerPerHour(float value) {
        throw new AbstractMethodError();
    }

    public float toMilePerHour(float value) {
        throw new AbstractMethodError();
    }
}

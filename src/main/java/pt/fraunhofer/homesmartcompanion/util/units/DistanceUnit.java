/*
 * Converts distances between six units, using METER as the hub: each constant overrides every
 * to-unit method plus convert, and a constant other than METER turns its value into meters with
 * its own toMeter and then hands that to METER's matching method. convert works the other way
 * round, asking the source unit to express the value in the receiving unit. getAbbrev and
 * getNameStringId give the short symbol and an Android string resource id for showing a unit to
 * the user.
 */
package pt.fraunhofer.homesmartcompanion.util.units;

import pt.fraunhofer.homesmartcompanion.R;

/**
 * Distance units enum
 */
public enum DistanceUnit {
    /**
     * Hub unit: the yard, inch and mile factors here are the ones the other constants reuse, by
     * calling these methods or by dividing by the same factor in their toMeter.
     */
    METER {
        @Override
        public float toMeter(float value) {
            return value;
        }

        @Override
        public float toCentimeter(float value) {
            return value * 100f;
        }

        @Override
        public float toKilometer(float value) {
            return value / 1000f;
        }

        @Override
        public float toYard(float value) {
            // Conversion factor from m to yards
            return value * 1.0936133f;
        }

        @Override
        public float toInch(float value) {
            // Conversion factor from m to inches
            return value * 39.37008f;
        }

        @Override
        public float toMile(float value) {
            // Conversion factor from m to miles
            return value * 0.0006213712f;
        }

        // Reads as "express value, given in from, in meters", e.g. METER.convert(2, KILOMETER)
        // calls KILOMETER.toMeter(2) and returns 2000.
        @Override
        public float convert(float value, DistanceUnit from) {
            return from.toMeter(value);
        }

        @Override
        public String getAbbrev() {
            return "m";
        }

        @Override
        public int getNameStringId() {
            return R.string.meters;
        }
    },
    /**
     * Every conversion except toMeter goes through meters first, e.g. toYard(2) is
     * METER.toYard(2000) = 2000 × 1.0936133 ≈ 2187.23 yards.
     */
    KILOMETER {
        @Override
        public float toMeter(float value) {
            return value * 1000f;
        }

        @Override
        public float toCentimeter(float value) {
            return METER.toCentimeter(toMeter(value));
        }

        @Override
        public float toKilometer(float value) {
            return METER.toKilometer(toMeter(value));
        }

        @Override
        public float toYard(float value) {
            return METER.toYard(toMeter(value));
        }

        @Override
        public float toInch(float value) {
            return METER.toInch(toMeter(value));
        }

        @Override
        public float toMile(float value) {
            return METER.toMile(toMeter(value));
        }

        @Override
        public float convert(float value, DistanceUnit from) {
            // Delegates to the source unit, e.g. KILOMETER.convert(1500, METER) returns
            // METER.toKilometer(1500) = 1.5.
            return from.toKilometer(value);
        }

        @Override
        public String getAbbrev() {
            return "km";
        }

        @Override
        public int getNameStringId() {
            return R.string.kilometers;
        }
    },
    /**
     * Meters and kilometers use direct factors of 100 and 100000; the imperial targets go through
     * meters.
     */
    CENTIMETER {
        @Override
        public float toMeter(float value) {
            return value / 100f;
        }

        @Override
        public float toCentimeter(float value) {
            return value;
        }

        @Override
        public float toKilometer(float value) {
            // Divides once by 100000 rather than via meters, so 250000 cm gives 2.5 km.
            return value / 100000f;
        }

        @Override
        public float toYard(float value) {
            return METER.toYard(toMeter(value));
        }

        @Override
        public float toInch(float value) {
            return METER.toInch(toMeter(value));
        }

        @Override
        public float toMile(float value) {
            return METER.toMile(toMeter(value));
        }

        @Override
        public float convert(float value, DistanceUnit from) {
            return from.toCentimeter(value);
        }

        @Override
        public String getAbbrev() {
            return "cm";
        }

        @Override
        public int getNameStringId() {
            return R.string.centimeters;
        }
    },
    INCH {
        // Dividing by the meter-to-inch factor inverts METER.toInch, so 39.37008 in gives 1 m; the
        // other targets reuse this result, so rounding from both float steps adds up.
        @Override
        public float toMeter(float value) {
            // Conversion factor from in to m
            return value / 39.37008f;
        }

        @Override
        public float toCentimeter(float value) {
            // Conversion factor from in to cm
            return METER.toCentimeter(toMeter(value));
        }

        @Override
        public float toKilometer(float value) {
            // Conversion factor from in to km
            return METER.toKilometer(toMeter(value));
        }

        @Override
        public float toYard(float value) {
            // Conversion factor from in to yards
            return METER.toYard(toMeter(value));
        }

        @Override
        public float toInch(float value) {
            return value;
        }

        @Override
        public float toMile(float value) {
            // Conversion factor from in to miles
            return METER.toMile(toMeter(value));
        }

        @Override
        public float convert(float value, DistanceUnit from) {
            return from.toInch(value);
        }

        @Override
        public String getAbbrev() {
            return "in";
        }

        @Override
        public int getNameStringId() {
            return R.string.inches;
        }
    },
    YARD {
        // Inverse of METER.toYard: 1.0936133 yd gives 1 m, and 100 yd gives about 91.44 m before
        // any further step.
        @Override
        public float toMeter(float value) {
            // Conversion factor from yards to m
            return value / 1.0936133f;
        }

        @Override
        public float toCentimeter(float value) {
            // Conversion factor from yards to cm
            return METER.toCentimeter(toMeter(value));
        }

        @Override
        public float toKilometer(float value) {
            // Conversion factor from yards to km
            return METER.toKilometer(toMeter(value));
        }

        @Override
        public float toYard(float value) {
            return value;
        }

        @Override
        public float toInch(float value) {
            // Conversion factor from yards to inches
            return METER.toInch(toMeter(value));
        }

        @Override
        public float toMile(float value) {
            // Conversion factor from yards to mile
            return METER.toMile(toMeter(value));
        }

        @Override
        public float convert(float value, DistanceUnit from) {
            return from.toYard(value);
        }

        @Override
        public String getAbbrev() {
            return "yd";
        }

        @Override
        public int getNameStringId() {
            return R.string.yards;
        }
    },
    MILE {
        // Inverse of METER.toMile: 1 mi gives about 1609.34 m, which toKilometer then turns into
        // about 1.609 km.
        @Override
        public float toMeter(float value) {
            // Conversion factor from mile to meters
            return value / 0.0006213712f;
        }

        @Override
        public float toCentimeter(float value) {
            // Conversion factor from mile to centimeters
            return METER.toCentimeter(toMeter(value));
        }

        @Override
        public float toKilometer(float value) {
            return METER.toKilometer(toMeter(value));
        }

        @Override
        public float toYard(float value) {
            return METER.toYard(toMeter(value));
        }

        @Override
        public float toInch(float value) {
            return METER.toInch(toMeter(value));
        }

        @Override
        public float toMile(float value) {
            return value;
        }

        @Override
        public float convert(float value, DistanceUnit from) {
            return from.toMile(value);
        }

        @Override
        public String getAbbrev() {
            return "mi";
        }

        @Override
        public int getNameStringId() {
            return R.string.miles;
        }

    };

    /**
     * Every constant above overrides this and the to-unit methods below, so these throwing bodies
     * are reached only by a constant that leaves one of them out.
     */
    public float convert(float value, DistanceUnit from) {
        throw new AbstractMethodError();
    }

    public float toMeter(float value) {
        throw new AbstractMethodError();
    }

    public float toYard(float value) {
        throw new AbstractMethodError();
    }

    public float toInch(float value) {
        throw new AbstractMethodError();
    }

    public float toMile(float value) {
        throw new AbstractMethodError();
    }

    public float toCentimeter(float value) {
        throw new AbstractMethodError();
    }

    public float toKilometer(float value) {
        throw new AbstractMethodError();
    }

    /**
     * Declared abstract, so every constant must supply these two or the enum does not compile.
     */
    public abstract String getAbbrev();
    public abstract int getNameStringId();
}

package com.jalralin.internal;

/**
 * Rounds measured values for results.
 */
class MetricConverter {

    /**
     * Rounds half up to a whole number.
     */
    static int round(double value) {
        return (int) Math.round(value);
    }
}

package com.prinonia.mintbike.map.location;

/**
 * Helpers for smoothing location fixes.
 */
public class Utils {

    /**
     * Weights of the speeds measured against the stored fixes (index 0 = oldest kept) in the
     * screens' smoothing score; at most five fixes are scored. They rise toward the newest fix and
     * add up to 1, so the score is a weighted mean speed, in the unit the screens compute
     * (metres per millisecond / 1000: 10 m/s gives 0.00001).
     */
    public static double[] EARTH_WEIGHT = {0.1, 0.15, 0.2, 0.25, 0.3};
}

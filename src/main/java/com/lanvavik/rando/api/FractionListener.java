package com.lanvavik.rando.api;

/**
 * Reports fractional progress until completion.
 */
public interface FractionListener {

    /**
     * Call to report the fraction completed so far.
     */
    public void reportFraction(float fractionComplete);
}

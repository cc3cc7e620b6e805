/*
 * Turns running byte counts into completion fractions by dividing by a fixed float total, e.g.
 * 2500 bytes of 10000 reports 0.25.
 */
package com.lanvavik.rando.api;

final class ProgressAdapter implements ByteCountListener {
    final FractionListener callback;
    final float total;

    ProgressAdapter(FractionListener callback, float total) {
        this.callback = callback;
        this.total = total;
    }

    @Override
    public final void reportBytes(long count) {
        callback.reportFraction(count / total);
    }
}

/*
 * Keeps a sliding window of weighted float samples whose total weight is trimmed back to maxWeight
 * after each add, and returns the weighted median of what remains. add appends a sample, then
 * takes weight from the oldest samples until the total fits. getPercentile sorts by value and
 * walks the cumulative weight. The two operations need different orders, so sortState records the
 * current order and each call re-sorts only when it changes. Removed Sample objects are reused
 * through a small pool.
 */
package com.calldorado.sdk.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class WeightedPercentile {
    /**
     * Sequence numbers grow by one per add, so sorting by them restores insertion order with the
     * oldest first.
     */
    private static final Comparator<WeightedPercentile.Sample> bySequence = (a, b) -> a.sequence - b.sequence;
    private static final Comparator<WeightedPercentile.Sample> byValue =
            (a, b) -> Float.compare(a.value, b.value);
    private final int maxWeight;
    private final ArrayList<WeightedPercentile.Sample> samples;

    /**
     * Holds up to five discarded Sample objects for reuse by add; poolSize counts the filled
     * slots.
     */
    private final WeightedPercentile.Sample[] pool;
    private int poolSize;
    /**
     * -1 means unsorted, 1 means sorted by sequence (insertion order), and 0 means sorted by
     * value.
     */
    private int sortState;
    private int totalWeight;
    private int sequence;

    static final class Sample {
        public int sequence;
        public int weight;
        public float value;

        private Sample() {}
    }
    public WeightedPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
        this.pool = new WeightedPercentile.Sample[5];
        this.samples = new ArrayList<>();
        this.sortState = -1;
    }
    /**
     * Empties the window and restarts sequence numbering; the pool is left as it is.
     */
    public final void reset() {
        this.samples.clear();
        this.sortState = -1;
        this.sequence = 0;
        this.totalWeight = 0;
    }
    public final void add(int weight, float value) {
        // Trimming removes from index 0, which must be the oldest sample, so insertion order is
        // restored first.
        if (this.sortState != 1) {
            Collections.sort(this.samples, bySequence);
            this.sortState = 1;
        }
        WeightedPercentile.Sample sample = this.poolSize > 0 ? pool[--this.poolSize] : new WeightedPercentile.Sample();
        int seq = this.sequence;
        this.sequence = seq + 1;
        sample.sequence = seq;
        sample.weight = weight;
        sample.value = value;
        this.samples.add(sample);
        // Trims from the oldest end until the total fits. Example with maxWeight 10: weights 4 and
        // 5 plus a new 3 give 12, so 2 must go. The oldest sample weighs 4, more than 2, so it
        // shrinks to 2 and the total becomes 10. Had it weighed 2, it would have been removed and
        // pooled instead.
        for (this.totalWeight += weight; this.totalWeight > this.maxWeight; ) {
            int amountToDiscard = this.totalWeight - this.maxWeight;
            WeightedPercentile.Sample head = this.samples.get(0);
            int weightHead = head.weight;
            if (weightHead <= amountToDiscard) {
                this.totalWeight -= weightHead;
                this.samples.remove(0);
                if (this.poolSize < 5) {
                    this.pool[this.poolSize++] = head;
                }
                continue;
            } else {
                head.weight -= amountToDiscard;
                this.totalWeight -= amountToDiscard;
            }
        }
    }

    /**
     * Returns the value of the first sample, in value order, at which the cumulative weight
     * reaches half the total. Values 1, 3 and 7 with weights 2, 5 and 3 give target 5; the
     * cumulative weight goes 2 then 7, so 3 is returned.
     */
    public final float getPercentile(float percentile) {
        if (this.sortState != 0) {
            Collections.sort(this.samples, byValue);
            this.sortState = 0;
        }
        // The median is used regardless of the percentile argument.
        float target = this.totalWeight * 0.5F;
        int accumulatedWeight = 0;

        for(int i = 0; i < this.samples.size(); ++i) {
            WeightedPercentile.Sample sample = this.samples.get(i);
            int newAccumulatedWeight = accumulatedWeight + sample.weight;
            if (newAccumulatedWeight >= target) {
                return sample.value;
            }

            accumulatedWeight = newAccumulatedWeight;
        }

        // Reached only when no cumulative weight meets the target or there are no samples; an
        // empty window gives NaN.
        return this.samples.isEmpty() ? Float.NaN : this.samples.get(this.samples.size() - 1).value;
    }
}

/*
 * Turns one ThroughputTestSize value into a fixed throughput test profile of label, stream count
 * and duration. The constructor looks up the TestSpec constant with the same name and copies its
 * three values. The getters return them unchanged, and nothing changes them after construction.
 */
package com.calldorado.sdk.framework;

/**
 * Contains information about a throughput test profile
 */
final class TestProfile {


    /**
     * The fields are set only in the constructor, because the class has no setters.
     */
    private String label;
    private int streams;
    private int duration;


    /**
     * main constructor for the profile
     *
     * @param sizeCategory one of the test size categories defined in the ThroughputTestSize enumeration
     */
    protected TestProfile(ThroughputTestSize sizeCategory) {

        // These defaults remain when the switch finds no case for the given size, so such a
        // profile reports an empty label, zero streams and zero duration.
        label = "";
        streams = 0;
        duration = 0;

        // The switch works on ThroughputTestSize but reads TestSpec, so the two enums must keep
        // matching names by hand. A size added to ThroughputTestSize without a case here gets the
        // defaults silently, and a null size throws NullPointerException, as any enum switch does.
        switch (sizeCategory) {
            case MICRO_TEST:
                label = TestSpec.MICRO_TEST.getLabel();
                streams = TestSpec.MICRO_TEST.getStreams();
                duration = TestSpec.MICRO_TEST.getDuration();
                // Each case ends with break. Removing one lets control fall into the next case and
                // overwrite the values, so MICRO_TEST would end up with SMALL_TEST's label,
                // streams and duration.
                break;
            case SMALL_TEST:
                label = TestSpec.SMALL_TEST.getLabel();
                streams = TestSpec.SMALL_TEST.getStreams();
                duration = TestSpec.SMALL_TEST.getDuration();
                break;
            case MEDIUM_TEST:
                label = TestSpec.MEDIUM_TEST.getLabel();
                streams = TestSpec.MEDIUM_TEST.getStreams();
                duration = TestSpec.MEDIUM_TEST.getDuration();
                break;
            case MEDIUM_LARGE_TEST:
                label = TestSpec.MEDIUM_LARGE_TEST.getLabel();
                streams = TestSpec.MEDIUM_LARGE_TEST.getStreams();
                duration = TestSpec.MEDIUM_LARGE_TEST.getDuration();
                break;
            // The order of the cases has no effect, since each one breaks and sets all three
            // fields.
            case THREE_ONE:
                label = TestSpec.THREE_ONE.getLabel();
                streams = TestSpec.THREE_ONE.getStreams();
                duration = TestSpec.THREE_ONE.getDuration();
                break;

            case LARGE_TEST:
                label = TestSpec.LARGE_TEST.getLabel();
                streams = TestSpec.LARGE_TEST.getStreams();
                duration = TestSpec.LARGE_TEST.getDuration();
                break;

            case HUGE_TEST:
                label = TestSpec.HUGE_TEST.getLabel();
                streams = TestSpec.HUGE_TEST.getStreams();
                duration = TestSpec.HUGE_TEST.getDuration();
                break;

            case CONTINUOUS_TEST:
                label = TestSpec.CONTINUOUS_TEST.getLabel();
                streams = TestSpec.CONTINUOUS_TEST.getStreams();
                duration = TestSpec.CONTINUOUS_TEST.getDuration();
                break;

            // All three values come from one TestSpec constant. Taking the label from one constant
            // and the streams from another would give a profile that no spec defines.
            case MASSIVE_TEST2010:
                label = TestSpec.MASSIVE_TEST2010.getLabel();
                streams = TestSpec.MASSIVE_TEST2010.getStreams();
                duration = TestSpec.MASSIVE_TEST2010.getDuration();
                break;

            case MASSIVE_TEST3015:
                label = TestSpec.MASSIVE_TEST3015.getLabel();
                streams = TestSpec.MASSIVE_TEST3015.getStreams();
                duration = TestSpec.MASSIVE_TEST3015.getDuration();
                break;

            case MASSIVE_TEST5025:
                label = TestSpec.MASSIVE_TEST5025.getLabel();
                streams = TestSpec.MASSIVE_TEST5025.getStreams();
                duration = TestSpec.MASSIVE_TEST5025.getDuration();
                break;


            case MASSIVE_TEST205:
                label = TestSpec.MASSIVE_TEST205.getLabel();
                streams = TestSpec.MASSIVE_TEST205.getStreams();
                duration = TestSpec.MASSIVE_TEST205.getDuration();
                break;

            case MASSIVE_TEST305:
                label = TestSpec.MASSIVE_TEST305.getLabel();
                streams = TestSpec.MASSIVE_TEST305.getStreams();
                duration = TestSpec.MASSIVE_TEST305.getDuration();
                break;

            case MASSIVE_TEST505:
                label = TestSpec.MASSIVE_TEST505.getLabel();
                streams = TestSpec.MASSIVE_TEST505.getStreams();
                duration = TestSpec.MASSIVE_TEST505.getDuration();
                break;

            case MASSIVE_TEST3010:
                label = TestSpec.MASSIVE_TEST3010.getLabel();
                streams = TestSpec.MASSIVE_TEST3010.getStreams();
                duration = TestSpec.MASSIVE_TEST3010.getDuration();
                break;

            case MASSIVE_TEST5010:
                label = TestSpec.MASSIVE_TEST5010.getLabel();
                streams = TestSpec.MASSIVE_TEST5010.getStreams();
                duration = TestSpec.MASSIVE_TEST5010.getDuration();
                break;

            // These cases follow the same pattern, so a new size needs a new case with all three
            // lines pointing at its own TestSpec constant.
            case NR_NSA_TEST_10_1:
                label = TestSpec.NR_NSA_TEST_10_1.getLabel();
                streams = TestSpec.NR_NSA_TEST_10_1.getStreams();
                duration = TestSpec.NR_NSA_TEST_10_1.getDuration();
                break;

            case NR_NSA_TEST_20_1:
                label = TestSpec.NR_NSA_TEST_20_1.getLabel();
                streams = TestSpec.NR_NSA_TEST_20_1.getStreams();
                duration = TestSpec.NR_NSA_TEST_20_1.getDuration();
                break;

            case NR_NSA_TEST_30_1:
                label = TestSpec.NR_NSA_TEST_30_1.getLabel();
                streams = TestSpec.NR_NSA_TEST_30_1.getStreams();
                duration = TestSpec.NR_NSA_TEST_30_1.getDuration();
                break;

            case NR_NSA_TEST_50_1:
                label = TestSpec.NR_NSA_TEST_50_1.getLabel();
                streams = TestSpec.NR_NSA_TEST_50_1.getStreams();
                duration = TestSpec.NR_NSA_TEST_50_1.getDuration();
                break;

            case CONTINUOUS_TEST_100_50:
                label = TestSpec.CONTINUOUS_TEST_100_50.getLabel();
                streams = TestSpec.CONTINUOUS_TEST_100_50.getStreams();
                duration = TestSpec.CONTINUOUS_TEST_100_50.getDuration();
                break;

            case CONTINUOUS_TEST_1000_50:
                label = TestSpec.CONTINUOUS_TEST_1000_50.getLabel();
                streams = TestSpec.CONTINUOUS_TEST_1000_50.getStreams();
                duration = TestSpec.CONTINUOUS_TEST_1000_50.getDuration();
                break;
            // Here each case ends in break without a blank line; the layout does not change
            // behaviour.
            case TWO_TWO:
                label = TestSpec.TWO_TWO.getLabel();
                streams = TestSpec.TWO_TWO.getStreams();
                duration = TestSpec.TWO_TWO.getDuration();
                break;
            case FIVE_TWO:
                label = TestSpec.FIVE_TWO.getLabel();
                streams = TestSpec.FIVE_TWO.getStreams();
                duration = TestSpec.FIVE_TWO.getDuration();
                break;
            case TEN_TWO:
                label = TestSpec.TEN_TWO.getLabel();
                streams = TestSpec.TEN_TWO.getStreams();
                duration = TestSpec.TEN_TWO.getDuration();
                break;
            case FIVE_FIVE:
                label = TestSpec.FIVE_FIVE.getLabel();
                streams = TestSpec.FIVE_FIVE.getStreams();
                duration = TestSpec.FIVE_FIVE.getDuration();
                break;
            case TEN_TEN:
                label = TestSpec.TEN_TEN.getLabel();
                streams = TestSpec.TEN_TEN.getStreams();
                duration = TestSpec.TEN_TEN.getDuration();
                break;
            // Sizes with no case reach this branch and keep the defaults set before the switch.
            default:
                break;
        }
    }


    /**
     * retrieve the profile label
     *
     * @return the label
     */
    final String getLabel() {

        // For a size with no case this is the empty string, not null.
        return label;
    }

    /**
     * retrieve the number of profile streams
     *
     * @return the number of streams
     */
    protected final int getStreams() {

        // This is 0 when the size had no case.
        return streams;
    }

    /**
     * retrieve the duration of the profile
     *
     * @return the duration
     */
    protected final int getDuration() {

        // This is 0 when the size had no case, and its unit is whatever TestSpec's getDuration
        // returns.
        return duration;
    }

}

/*
 * Numbers the 27 throughput test sizes from 0 to 26 and turns a configured number back into its
 * size.
 */
package com.calldorado.sdk.framework;

/**
 * The throughput test sizes the config selects by number (throughputTestSize).
 */
enum ThroughputTestSize
{
    MICRO_TEST(0),
    SMALL_TEST(1),
    MEDIUM_TEST(2),
    MEDIUM_LARGE_TEST(3),
    THREE_ONE(4),
    LARGE_TEST(5),
    HUGE_TEST(6),
    CONTINUOUS_TEST(7),
    CONTINUOUS_TEST_100_50(8),
    CONTINUOUS_TEST_1000_50(9),
    MASSIVE_TEST2010(10),
    MASSIVE_TEST3015(11),
    MASSIVE_TEST5025(12),
    MASSIVE_TEST205(13),
    MASSIVE_TEST305(14),
    MASSIVE_TEST505(15),
    MASSIVE_TEST3010(16),
    MASSIVE_TEST5010(17),
    NR_NSA_TEST_10_1(18),
    NR_NSA_TEST_20_1(19),
    NR_NSA_TEST_30_1(20),
    NR_NSA_TEST_50_1(21),
    TWO_TWO(22),
    FIVE_TWO(23),
    TEN_TWO(24),
    FIVE_FIVE(25),
    TEN_TEN(26);

    private final int value;

    ThroughputTestSize(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    /**
     * The size with the given number, or null when none has it.
     */
    static ThroughputTestSize fromValue(int value) {
        // Linear scan over all 27 constants: fromValue(12) returns MASSIVE_TEST5025, while -1 or
        // 27 match nothing and reach the null return, so callers must check for null before using
        // the result.
        for (ThroughputTestSize size : values()) {
            if (size.value == value) {
                return size;
            }
        }
        return null;
    }
}

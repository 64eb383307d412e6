/*
 * Fixed table of throughput test sizes, each pairing a download path with a download byte count
 * and an upload byte count that the three getters return unchanged. The 27 constants have the same
 * names in the same order as ThroughputTestSize numbers 0 to 26, so a size added or moved in one
 * enum has to be matched in the other.
 */
package com.calldorado.sdk.framework;

/**
 * What each throughput test size moves: the label is the path of the download file on the test
 * server, getStreams() the bytes downloaded and getDuration() the bytes uploaded (TestProfile
 * keeps these names).
 */
enum TestSpec
{
    /**
     * Smallest size: 250,000 bytes down and 100,000 bytes up.
     */
    MICRO_TEST("/micro_test", 250000, 100000),
    SMALL_TEST("/small_test", 1000000, 500000),
    MEDIUM_TEST("/medium_test", 2000000, 1000000),
    MEDIUM_LARGE_TEST("/medium_large_test", 5000000, 2000000),
    THREE_ONE("/three_one", 3000000, 1000000),
    LARGE_TEST("/large_test", 10000000, 5000000),
    HUGE_TEST("/huge_test", 25000000, 10000000),
    CONTINUOUS_TEST("/continuous_test", 50000000, 25000000),
    CONTINUOUS_TEST_100_50("/continuous_test_100_50", 100000000, 50000000),
    /**
     * The largest download, 1,000,000,000 bytes, still fits the int fields, whose ceiling is
     * 2,147,483,647; a bigger count would need a wider type.
     */
    CONTINUOUS_TEST_1000_50("/continuous_test_1000_50", 1000000000, 50000000),
    /**
     * The digits in these names match the byte counts in millions, for example 20,000,000 down and
     * 10,000,000 up here.
     */
    MASSIVE_TEST2010("/massive_test2010", 20000000, 10000000),
    MASSIVE_TEST3015("/massive_test3015", 30000000, 15000000),
    MASSIVE_TEST5025("/massive_test5025", 50000000, 25000000),
    MASSIVE_TEST205("/massive_test205", 20000000, 5000000),
    MASSIVE_TEST305("/massive_test305", 30000000, 5000000),
    MASSIVE_TEST505("/massive_test505", 50000000, 5000000),
    MASSIVE_TEST3010("/massive_test3010", 30000000, 10000000),
    MASSIVE_TEST5010("/massive_test5010", 50000000, 10000000),
    NR_NSA_TEST_10_1("/nr_nsa_test_10_1", 10000000, 1000000),
    NR_NSA_TEST_20_1("/nr_nsa_test_20_1", 20000000, 1000000),
    NR_NSA_TEST_30_1("/nr_nsa_test_30_1", 30000000, 1000000),
    NR_NSA_TEST_50_1("/nr_nsa_test_50_1", 50000000, 1000000),
    TWO_TWO("/two_two", 2000000, 2000000),
    FIVE_TWO("/five_two", 5000000, 2000000),
    TEN_TWO("/ten_two", 10000000, 2000000),
    FIVE_FIVE("/five_five", 5000000, 5000000),
    TEN_TEN("/ten_ten", 10000000, 10000000);

    private final String label;
    private final int streams;
    private final int duration;

    TestSpec(String label, int streams, int duration) {
        this.label = label;
        this.streams = streams;
        this.duration = duration;
    }

    String getLabel() {
        return label;
    }

    int getStreams() {
        return streams;
    }

    int getDuration() {
        return duration;
    }
}

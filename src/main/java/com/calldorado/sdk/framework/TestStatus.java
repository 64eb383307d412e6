/*
 * Outcome codes for a test, numbered 0 to 26 in declaration order; getCode and getValue both
 * return the same stored number.
 */
package com.calldorado.sdk.framework;

/**
 * How a test ended; the code is stored in the test's result columns.
 */
enum TestStatus
{
    /**
     * The codes are explicit, so reordering constants leaves stored values unchanged, but editing
     * a number changes which status an already stored code maps to.
     */
    NOT_PERFORMED(0),
    COMPLETED(1),
    ERROR(2),
    TIMEOUT(3),
    CONNECTION_CHANGED(4),
    CONNECTIVITY_ISSUE(5),
    DNS_ERROR(6),
    SOCKET_OPEN_FAILURE(7),
    SEND_PACKET_ERROR(8),
    READ_PACKET_ERROR(9),
    READ_PACKET_TIMEOUT(10),
    READ_EXCEPTION(11),
    ERROR_RETRIEVING_BYTECOUNT(12),
    TRACEROUTE_TTL_EXCEEDED(13),
    UNABLE_TO_START(14),
    UNABLE_TO_EXTRACT_URL(15),
    UNABLE_TO_EXTRACT_METADATA(16),
    MEDIA_INVALID_STATE(17),
    VIDEO_CONNECTIVITY_CHANGE(18),
    REMOTE_CONNECTION_FAILURE(19),
    API_RUNTIME_ERROR(20),
    RENDERER_ERROR(21),
    EXOPLAYER_AUDIO_ERROR(22),
    EXOPLAYER_BEHIND_WINDOW(23),
    EXOPLAYER_DRM_ERROR(24),
    EXOPLAYER_TIMEOUT(25),
    UNKNOWN_STATUS(26);

    private final int code;

    TestStatus(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }

    int getValue() {
        return code;
    }
}

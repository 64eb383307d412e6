package com.calldorado.sdk.framework;

/**
 * What started a test or a passive record; the code is stored with the record.
 */
enum TriggerType
{
    OnStart(0),
    OnStop(1),
    OnServiceStart(2),
    OnExport(3),
    ExportStart(4),
    OnArchive(5),
    ConnectionChange(6),
    ConnectionEnd(7),
    LocationChange(8),
    OnEnteringForeground(9),
    OnPassiveTimer(10),
    OnServerResponseTimer(11),
    OnThroughputTimer(12),
    OnSecondaryCellChange(13),
    VideoStart(14),
    VideoEnd(15);

    private final int code;

    TriggerType(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }

    int getValue() {
        return code;
    }

    /**
     * The trigger stored under the given code, or null when no trigger has it.
     */
    static TriggerType fromCode(int code) {
        for (TriggerType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    static TriggerType fromValue(int value) {
        return fromCode(value);
    }
}

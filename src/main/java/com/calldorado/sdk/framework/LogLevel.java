/*
 * Groups numeric log codes into four severity ranges with inclusive bounds; callers pass lowCode
 * or highCode as the code of a log entry.
 */
package com.calldorado.sdk.framework;

enum LogLevel
{
    ERROR(100, 199),
    WARNING(200, 299),
    INFO(300, 399),
    DEBUG(400, 999);

    protected final int lowCode;
    protected final int highCode;

    LogLevel(int lowCode, int highCode)
    {
        this.lowCode = lowCode;
        this.highCode = highCode;
    }

    /**
     * Inclusive on both ends: 100 and 199 are error codes, 200 is not.
     */
    protected static boolean isErrorCode(int debugCode)
    {
        if (ERROR.lowCode <= debugCode && debugCode <= ERROR.highCode)
        {
            return true;
        } else
        {
            return false;
        }
    }

    protected static boolean isWarningCode(int debugCode)
    {
        if (WARNING.lowCode <= debugCode && debugCode <= WARNING.highCode)
        {
            return true;
        } else
        {
            return false;
        }
    }


}

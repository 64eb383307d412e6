/*
 * Holds only a private log-tag constant and declares no methods.
 */
package com.calldorado.util.workmanagers;

import org.jetbrains.annotations.NotNull;

public final class CalldoradoCommunicationWorkerKt {
    @NotNull
    private static final String TAG = "CalldoradoCommunication";
}

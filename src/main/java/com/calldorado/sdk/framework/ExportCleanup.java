package com.calldorado.sdk.framework;

/**
 * Removes what a failed archive left behind (partial zips and exported copies) so the next export
 * starts clean.
 */
final class ExportCleanup {

    private ExportCleanup() {
    }

    static void cleanUp() {
        if (AppConfig.getContext() != null) {
            UtilityFunctions.deleteGarbageFiles(AppConfig.getContext(), null);
        }
    }
}

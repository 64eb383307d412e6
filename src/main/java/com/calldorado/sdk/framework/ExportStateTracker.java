package com.calldorado.sdk.framework;

/**
 * Follows the database export: once an export has been uploaded, the data and temporary zip files
 * it left behind in the files directory are no longer needed.
 */
final class ExportStateTracker {

    private ExportStateTracker() {
    }

    static void onExportSucceeded() {
        UtilityFunctions.deleteGarbageFiles(AppConfig.getContext(), null);
    }
}

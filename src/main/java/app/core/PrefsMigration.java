package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

public class PrefsMigration {

    private static final String TAG = "lLX";

    static {
        Arrays.asList(new String[]{"partner_01", "partner_02", "partner_03", "partner_04", "partner_05",
                "partner_06", "partner_07", "partner_08", "partner_09", "partner_10",
                "partner_11", "partner_12", "partner_13"});
    }

    /**
     * Checks for the existence of the old "calldorado_sec" shared preference file;
     * if it exists and has not been migrated yet, marks it as migrated and returns true.
     */
    public static boolean shouldMigrateFrom5To6(Context context) {

        boolean shouldMigrate = false;

        // Both checks keep their flags in this same file.
        SharedPreferences prefs = context.getSharedPreferences("calldorado_migration", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("hasMigratedFrom5To6", false) && com.calldorado.util.crypt.CalldoradoPreferences.doesSharedPrefExist(context, "calldorado_sec")) {
            shouldMigrate = true;
            // The flag is stored before the caller does any migration. Once true has been
            // returned, later calls return false even if the migration never finishes. commit()
            // writes to disk before returning.
            prefs.edit().putBoolean("hasMigratedFrom5To6", true).commit();
        }
        Logger.logDebug(TAG, "shouldMigratePrefsFromCdo5To6 " + shouldMigrate);
        return shouldMigrate;
    }

    /**
     * Checks whether the unsecured preferences still need to be migrated.
     */
    public static boolean shouldMigrateSecuredPrefs(Context context) {
        boolean shouldMigrate = false;
        SharedPreferences prefs = context.getSharedPreferences("calldorado_migration", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("hasMigratedFromSecPref", false) && com.calldorado.util.crypt.CalldoradoPreferences.doesSharedPrefExist(context, "cdo_prefs_unsec")) {
            shouldMigrate = true;
            // apply() writes in the background, but reads through SharedPreferences see the new
            // value at once. A second call in the same process therefore already returns false.
            prefs.edit().putBoolean("hasMigratedFromSecPref", true).apply();
        }
        Logger.logDebug(TAG, "shouldMigrateSecuredPrefs " + shouldMigrate);
        return shouldMigrate;
    }
}

package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.calldorado.CalldoradoApplication;
import com.calldorado.blocking.BlockDbConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * All rows live in tbl_block_whitelist. CallInfo fields map to columns as in saveEntry: title to
 * block_prefix, phone number to block_phoneno, type to block_type, note to contact_name, enabled
 * to is_whitelist, count to block_profile and state to block_item_id. Profile plus item id
 * identifies one row.
 */
public class WhitelistDbHandler extends BlockDbConnection {

    private static volatile WhitelistDbHandler instance = null;

    /**
     * Only the first context passed in is used. Later calls return the same instance whatever
     * context they pass.
     */
    public static WhitelistDbHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (WhitelistDbHandler.class) {
                if (instance == null) {
                    instance = new WhitelistDbHandler(context);
                }
            }
        }
        return instance;
    }


    private WhitelistDbHandler(Context ctx) {
        super(ctx);

    }




    /**
     * Checks if the number has a local prefix that should be blocked
     *
     * @param  phoneNo2  the number to check
     * @param activeProfile              the currently active block profile for the number
     * @return                           true if number should be blocked, false if not
     */
    private boolean isPrefixBlocked(String phoneNo2, int activeProfile) {
        //Check if blocked prefix exists in database
        boolean shouldBlockNumber = false;
        // Reads every row and filters by profile and type in code. The column indexes below follow
        // the projection order, so 1 is block_phoneno, 2 is block_type and 5 is block_profile.
        Cursor c = null;
        try {
            if (database != null) {
                c = database.query("tbl_block_whitelist", new String[]{"block_prefix", "block_phoneno","block_type", "contact_name", "is_whitelist", "block_profile"}, null, null, null, null, null);
            }

            if (c != null) {
                while (c.moveToNext()) {
                    AppLog.logDebug("BlockWhitelistDbHandler", "activeProfile = " + activeProfile + ",    db profile = " + c.getInt(5));
                    if (activeProfile == c.getInt(5)) {
                        // block type 3 is a prefix block
                        if ((3 == c.getInt(2))) {
                            // The number is compared with the stored block_phoneno of the prefix
                            // row, e.g. a stored 4420 blocks 442012345 but not 4412345. A null
                            // number never matches.
                            if (phoneNo2 != null && phoneNo2.replaceAll("\\s+", "").replaceAll("\\W+", "").startsWith(c.getString(1))) {
                                shouldBlockNumber = true;
                                AppLog.logDebug("BlockWhitelistDbHandler", "shouldBlockNumber = true as number is part of a prefix block     prefix = " + c.getString(1));
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logDebug("BlockWhitelistDbHandler", "shouldPrefixBlock() exception shouldBlockNumber = false");
            // Any database error counts as not blocked.
            return false;
        }
        finally {
            if(c != null)
                c.close();

        }

        if(shouldBlockNumber==false) {
            AppLog.logDebug("BlockWhitelistDbHandler", "shouldPrefixBlock() shouldBlockNumber = false");
        }
        return shouldBlockNumber;
    }



    /**
     * Saves the true passed in parameters to the database
     *
     * @param item  {@link CallInfo} The item to be saved to the database
     *
     * @return row number for the added item in case of success and -1 in case something went wrong
     */
    public long saveEntry(@NonNull CallInfo item) {

        // Stays false if the lookup throws, so a failed lookup makes the save return -1.
        boolean allowedToAddNewEntry = false;
        Cursor cursorItemIdLookup = null;

        AppLog.logDebug("BlockWhitelistDbHandler", "save" +
                "   prefix = " + item.getTitle()
                + ",     phoneNo = " + item.getPhoneNumber()
                + ",     blockType = " + item.getType()
                + ",    name = " + item.getNote()
                + ",      isWhitelist = " + item.isEnabled()
                + ",    profile = " + item.getCount());

        // Check that the profile + item id combination is not in the DB yet
        try {

            cursorItemIdLookup = null;
            // An existing row with the same profile and item id stops the insert, which keeps that
            // pair unique for editEntry.
            String selectQuery = "Select * from "+"tbl_block_whitelist"+" where "+"block_profile"+ "=" + item.getCount() + " AND "+ "block_item_id"+ "=" + item.getState();
            SQLiteDatabase dab = database;
            if (dab != null) {
                cursorItemIdLookup = dab.rawQuery(selectQuery, null);
            }else return -1;
            if (!(cursorItemIdLookup.getCount() == 0)) {
                AppLog.logDebug("BlockWhitelistDbHandler", "Cannot add entry as the combination of profile + itemId is already present in DB");
                allowedToAddNewEntry = false;
            } else {
                allowedToAddNewEntry = true;
            }

            cursorItemIdLookup.close();
        }catch (Exception e) {
            AppLog.logDebug("BlockWhitelistDbHandler", "Exception when looking up item to edit");
        }
        finally {
            if(cursorItemIdLookup != null){
                cursorItemIdLookup.close();
            }
        }

        // Also refuses a second row with the same cleaned prefix, number, whitelist flag and
        // profile under a different item id.
        if(allowedToAddNewEntry && !entryExists(item)){
            // save new entry
            AppLog.logDebug("BlockWhitelistDbHandler", "saving new entry");
            ContentValues cv = new ContentValues();
            String prefix = null;
            if(item.getTitle()!= null) {
                // Whitespace is removed, then every non-word character, e.g. "+44 20-1234" becomes
                // "44201234". Every method uses the same cleanup so that stored and looked-up
                // values match.
                prefix = item.getTitle().replaceAll("\\s+", "");
                prefix = prefix.replaceAll("\\W+", "");
            }

            String phoneno = null;
            if(item.getPhoneNumber()!= null) {
                phoneno = item.getPhoneNumber().replaceAll("\\s+", "");
                phoneno = phoneno.replaceAll("\\W+", "");
            }

            // Null fields reject the save, but empty strings left after cleanup are stored, unlike
            // in editEntry.
            if(prefix == null || phoneno == null){
                return -1;
            }

            int blockType = item.getType();

            int isWhitelist = item.isEnabled() ? 1 : 0;

            String name = item.getNote();

            cv.put("block_prefix", prefix);
            cv.put("block_phoneno", phoneno);
            cv.put("block_type", blockType);
            cv.put("contact_name", name);
            cv.put("is_whitelist", isWhitelist);
            cv.put("block_profile", item.getCount());
            cv.put("block_item_id", item.getState());

            if(database!=null) {
                // insert returns the new row id, or -1 on a database error.
                return database.insert("tbl_block_whitelist", null, cv);
            }
        }

        return -1;
    }



    /**
     * Deletes the true passed in parameters from the database
     *
     * @param item  the {@link CallInfo} that should be deleted from the database
     *
     * @return number of affected rows on success and -1 on failure
     */
    public int deleteEntry(CallInfo item) {
        // A null item or one with no matching row returns -1 without touching the table.
        if (entryExists(item)) {
            int affectedRows = -1;
            String prefix = null;
            String phoneno = null;
            int isWhitelist = -1;
            String blockProfile = null;

            if (item != null) {
                if(item.getTitle()!= null) {
                    prefix = item.getTitle().replaceAll("\\s+", "");
                    prefix = prefix.replaceAll("\\W+", "");
                }

                if(item.getPhoneNumber()!= null) {
                    phoneno = item.getPhoneNumber().replaceAll("\\s+", "");
                    phoneno = phoneno.replaceAll("\\W+", "");
                }

                if(prefix == null || phoneno == null){
                    return -1;
                }

                isWhitelist = item.isEnabled() ? 1 : 0;

                blockProfile = Integer.toString(item.getCount());
            }
            // Item id is not part of the match, so every row with this prefix, number, whitelist
            // flag and profile is removed.
            String whereClause = "block_prefix = ? AND block_phoneno = ? AND is_whitelist = ? AND block_profile = ?";
            String whereArgs []= new String[]{prefix, phoneno, Integer.toString(isWhitelist), blockProfile};
            if(database!=null) {
                affectedRows = database.delete("tbl_block_whitelist", whereClause, whereArgs);
            }

            return affectedRows;
        }

        return -1;
    }


    /**
     * Deletes all the entries from the tbl_block_whitelist table with the given
     * profile and returns the number of affected rows in the database
     *
     * @param profileId the profile id to use for deleting entries from the database
     *
     * @return number of affected rows on success and -1 on failure
     */
    public int deleteByProfile(int profileId) {

        int affectedRows = -1;

        // Returns the deleted row count. It is -1 only when there is no open database.
        String whereClause = "block_profile=" + profileId;

        if(database!=null) {
            affectedRows = database.delete("tbl_block_whitelist", whereClause, null);
        }

        return affectedRows;
    }



    /**
     * Edits the entry with the given profile and item id in the tbl_block_whitelist table with the values given
     *
     * @param newNumberPrefix the value that should replace the old one
     * @param newPhoneNumber the value that should replace the old one
     * @param newName      the value that should replace the old one
     * @param isFullNumber      if true, the entry blocks the full number. If false, it blocks a prefix
     * @param profileId      the profile the item belongs to. Needed to find items uniquely
     * @param itemId        the unique id of the item
     *
     * @return The number of updated rows on successful edit and -1 in case something went wrong
     */
    public long editEntry(String newNumberPrefix, String newPhoneNumber, String newName, boolean isFullNumber, int profileId, int itemId) {
        // Edits only when exactly one row matches profile plus item id. The stored whitelist flag
        // is kept, and the other old values are only logged.
        AppLog.logDebug("BlockWhitelistDbHandler", "editWhitelistEntry()      profile = " + profileId + ",     itemId = " + itemId);
        String oldNumberPrefix = null;
        String oldNumber = null;
        int oldBlocktype = -1;
        String oldName = null;
        int oldIsWhitelist = -1;
        try {
        // First check if entry exists already as we only want to edit exactly 1 entry
            Cursor c = null;
            try {
                c = null;
                String selectQuery = "Select * from "+"tbl_block_whitelist"+" where "+"block_profile"+ "=" + profileId + " AND "+ "block_item_id"+ "=" + itemId;
                SQLiteDatabase dab = database;
                if (dab != null) {
                    c = dab.rawQuery(selectQuery, null);
                }else return -1;
                if (c.getCount() <= 0) {
                    c.close();
                    AppLog.logDebug("BlockWhitelistDbHandler", "entry not in DB");
                    return -1;
                }

                if (c.getCount() != 1) {
                    AppLog.logDebug("BlockWhitelistDbHandler", "more than one entry found. Cannot update");
                    c.close();
                    return -1;
                }else{
                    AppLog.logDebug("BlockWhitelistDbHandler", "entry found -> updating");
                    c.moveToNext();
                    oldNumberPrefix = c.getString(c.getColumnIndex("block_prefix"));
                    oldNumber = c.getString(c.getColumnIndex("block_phoneno"));
                    oldBlocktype = c.getInt(c.getColumnIndex("block_type"));
                    oldName = c.getString(c.getColumnIndex("contact_name"));
                    oldIsWhitelist = c.getInt(c.getColumnIndex("is_whitelist"));
                    AppLog.logDebug("BlockWhitelistDbHandler", "oldPrefix = " + oldNumberPrefix + ",   oldNumber = "+ oldNumber +",    oldBlocktype = " + oldBlocktype +",   oldName = " + oldName + ",   oldIsWhitelist = " + oldIsWhitelist);

                    c.close();
                }

            }catch (Exception e) {
                AppLog.logDebug("BlockWhitelistDbHandler", "Exception when looking up item to edit");
            }

            ContentValues cv = new ContentValues();
            String prefix = null;
            if(newNumberPrefix!= null) {
                prefix = newNumberPrefix.replaceAll("\\s+", "");
                prefix = prefix.replaceAll("\\W+", "");
            }

            String phoneno = null;
            if(newPhoneNumber!= null) {
                phoneno = newPhoneNumber.replaceAll("\\s+", "");
                phoneno = phoneno.replaceAll("\\W+", "");
            }

            // oldIsWhitelist still at -1 means the lookup failed or threw, so nothing is written.
            if (prefix == null || prefix.isEmpty() ||
                    phoneno == null || phoneno.isEmpty() || oldIsWhitelist==-1){
                AppLog.logDebug("BlockWhitelistDbHandler", "Bad data input. Failed edit");
                return -1;
            }

            cv.put("block_prefix", prefix);
            cv.put("block_phoneno", phoneno);
            // block type 4 is a full number block, 3 a prefix block
            if(isFullNumber){
                cv.put("block_type", 4);
            }else{
                cv.put("block_type", 3);
            }
            cv.put("contact_name", newName);
            // Because the old flag is kept, an edit never moves an entry between the block list
            // and the whitelist.
            cv.put("is_whitelist", oldIsWhitelist);
            cv.put("block_profile", profileId);
            cv.put("block_item_id", itemId);


            long updatedRowId = 0;

            String whereClause = "block_profile=" + profileId + " AND "+ "block_item_id=" + itemId;
            SQLiteDatabase dab = database;
            if (dab != null) {
                // update returns the number of rows changed, not a row id.
                updatedRowId = database.update("tbl_block_whitelist", cv, whereClause, null);
            }

            return updatedRowId;
        } catch (Exception e) {

        }

        return -1;
    }



    /**
     * checks if the information in the provided {@link CallInfo} is in the database
     *
     * @param item the BLockedItem to check against
     *
     * @return true if item is in database and false if not
     */
    public boolean entryExists(CallInfo item) {

        // The match uses only the cleaned prefix, the cleaned number, the whitelist flag and the
        // profile; block type and item id are ignored. A null item, a null prefix or number, or
        // any database error gives false.
        Cursor c = null;

        // check if entry is already in db
        String prefix = null;
        String phoneno = null;
        int boolAsInt = -1;
        int blockProfile = -1;

        if (item != null) {
            if(item.getTitle()!= null) {
                prefix = item.getTitle().replaceAll("\\s+", "");
                prefix = prefix.replaceAll("\\W+", "");
            }

            if(item.getPhoneNumber()!= null) {
                phoneno = item.getPhoneNumber().replaceAll("\\s+", "");
                phoneno = phoneno.replaceAll("\\W+", "");
            }

            if(item.isEnabled()){
                boolAsInt = 1;
            }else{
                boolAsInt = 0;
            }
        }

        if (prefix == null || phoneno == null) {
            return false;
        }

        try {

            AppLog.logDebug("BlockWhitelistDbHandler", "isDataAlreadyInBlockDb()      cleanNumber = " + phoneno +
                    ",      cleanPrefix = " + prefix +
                    ",    profile = " + item.getCount()
                    + ",     isWhitelist = " + item.isEnabled());

            AppLog.logDebug("BlockWhitelistDbHandler", "isDataAlreadyInBlockDb: boolAsInt = " + boolAsInt);
            blockProfile = item.getCount();
            AppLog.logDebug("BlockWhitelistDbHandler", "isDataAlreadyInBlockDb: blockProfile = " + blockProfile );

            if (database == null) {
                AppLog.logDebug("BlockWhitelistDbHandler", "2 isDataAlreadyInBlockWhitelistDb = false");
                return false;
            }

            String[] columns = new String[]{"block_prefix", "block_phoneno", "is_whitelist", "block_profile"};
            String whereClause = "block_prefix = ? AND block_phoneno = ? AND is_whitelist = ? AND block_profile = ?";
            String[] whereArgs = new String[]{prefix, phoneno, Integer.toString(boolAsInt), Integer.toString(blockProfile)};
            String groupBy = null, having = null, orderBy = null;
            c = database.query("tbl_block_whitelist", columns, whereClause, whereArgs, groupBy, having, orderBy);

            if (c.getCount() <= 0) {
                c.close();
                AppLog.logDebug("BlockWhitelistDbHandler", "1 isDataAlreadyInBlockWhitelistDb = false");
                return false;
            }

            c.close();

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logDebug("BlockWhitelistDbHandler", "3 isDataAlreadyInBlockWhitelistDb = false");
            return false;
        }

        AppLog.logDebug("BlockWhitelistDbHandler", "isDataAlreadyInBlockDb = true");
        return true;
    }


    /**
     * Returns only rows of the given profile, filtered in code. On a read error, the rows
     * collected so far are returned. Never null.
     */
    public List<CallInfo> getEntriesForProfile(int profile) {

        List<CallInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = null;
            if (database != null) {
                cursor = database.query("tbl_block_whitelist", new String[]{"block_prefix", "block_phoneno", "block_type", "contact_name", "is_whitelist", "block_profile", "block_item_id"}, null, null, null, null, null);
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(5) == profile) {
                        // correct profile. Add to the list
                        CallInfo callInfo = new CallInfo();
                        AppLog.logDebug("BlockWhitelistDbHandler", "getWhitelistedNumbers()   prefix = " + cursor.getString(0) + ",     phoneno = " + cursor.getString(1) + ",       blockType = " + cursor.getInt(2) + "," +
                                "      Contact Name= " + cursor.getString(3));
                        callInfo.setTitle(cursor.getString(0));
                        callInfo.setPhoneNumber(cursor.getString(1));
                        callInfo.setType(cursor.getInt(2));
                        callInfo.setNote(cursor.getString(3));
                        // Any positive is_whitelist value maps to enabled.
                        callInfo.setEnabled(true ? cursor.getInt(4) > 0 : false);
                        callInfo.setCount(cursor.getInt(5));
                        callInfo.setState(cursor.getInt(6));
                        list.add(callInfo);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return list;
    }



    /**
     * Checks if number should be blocked or not.
     * It takes into account the activated profile automatically.
     *
     * @param  context  the {@link Context}
     * @return  true if number should be blocked, false if not
     */
    public boolean shouldBlockNumber(Context context, String prefix, String phoneNumber, boolean isWhitelist) {
        // A row for this exact prefix and number in the active profile decides directly: a
        // block-list hit blocks and a whitelist hit allows. With no row, a whitelist check blocks,
        // and a block-list check falls back to the profile's prefix rules. Errors allow the call.
        int activeProfile = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWhitelistActiveProfile();
        AppLog.logDebug("BlockWhitelistDbHandler", "shouldBlockWhitelistNumber()" +
                "  number = " + prefix +  phoneNumber +
                ",     isWhitelist = " +
                isWhitelist
                + ",    profile = " + activeProfile);
        try {
            // block type 4 is a full number block
            CallInfo item = new CallInfo(prefix, phoneNumber, 4, null, isWhitelist, activeProfile, 0);
            if (entryExists(item)) {
                // the number is in DB
                AppLog.logDebug("BlockWhitelistDbHandler", "shouldBlockWhitelistNumber()    number is in DB");

                return !isWhitelist;

            }
            // the number isn't in the DB: when checking the whitelist, block it
            if (isWhitelist) {
                return true;
            } else {
                // if its neither blocked nor whitelisted, it still could be a prefixblocked number
                boolean shouldBlock = isPrefixBlocked(phoneNumber, activeProfile);
                return shouldBlock;
            }
        }
        catch (Exception e)
        {
            AppLog.logDebug("BlockWhitelistDbHandler", "exception when determining if should block");
        }
        return false;
    }

}

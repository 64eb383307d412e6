/*
 * Builds the SQLite table event, with an autoincrement _id and ten data columns. resetTable and
 * upgradeTable both drop it and build it again, so stored rows are lost on either path, and their
 * version arguments are not read.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

public class EventTable {
    public static void createTable(SQLiteDatabase database) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table event(");
        sql.append("_id integer primary key autoincrement not null, ");
        sql.append("screen text, ");
        sql.append("type integer, ");
        sql.append("phonebook integer, ");
        sql.append("incoming integer, ");
        sql.append("action text, ");
        sql.append("date text, ");
        sql.append("datasource_id text, ");
        sql.append("phone text, ");
        sql.append("rating integer, ");
        sql.append("review text ");
        sql.append(");");

        // A plain create table fails if event already exists, which is why the other two methods
        // drop it first.
        database.execSQL(sql.toString());
    }


    public static void resetTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("drop table if exists event");
        createTable(database);
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("drop table if exists event");
        createTable(database);
    }
}

package com.alsator.p865.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite store. Rows are read back as ContentValues holding Long for INTEGER, Double for
 * REAL and String for TEXT columns; booleans are stored as 0/1. A where-clause is plain SQL, with
 * optional values for its "?" parameters.
 */
public class Database extends SQLiteOpenHelper {
    private static final String Name = "Database.sqlite";
    private static final int Version = 1;

    /**
     * Every table with its columns. reset() empties all of them.
     */
    private static final String[][] Tables = {
            {"Timeline", "delegate TEXT, identifier TEXT, containerClass TEXT, dateShow INTEGER"},
            {"LikesUser", "targetIdentifier TEXT, createdOn INTEGER, isLiked BOOL, isSynced BOOL"},
            {"LikesGlobal", "targetIdentifier TEXT, count INTEGER"},
            {"Shares", "targetIdentifier TEXT, count INTEGER"},
            {"Users", "identifier TEXT, isActive BOOL, userId INTEGER, roleId INTEGER, state INTEGER, isAuthenticated BOOL, "
                    + "loginName TEXT, loginPassword TEXT, title TEXT, photoHash TEXT, photoExtension TEXT, photoValue TEXT, "
                    + "isConfirmed BOOL, metadatas TEXT, answers TEXT"},
            {"Projects", "id INTEGER, identifier TEXT, name TEXT, isActive BOOL, startsOn INTEGER, endsOn INTEGER, color1 TEXT, "
                    + "color2 TEXT, location TEXT, supportsGamification BOOL, supportsQRCode BOOL"},
            {"Metadatas", "id INTEGER, name TEXT"},
            {"Questions", "identifier TEXT, text TEXT, typeId INTEGER, condition TEXT, selectTypeId INTEGER, dateTypeId INTEGER, "
                    + "keyboardTypeId INTEGER, inputTypeId INTEGER"},
            {"QuestionsAnswers", "identifier TEXT, text TEXT, identifierQuestion TEXT"},
            {"Agenda", "identifier TEXT"},
            {"UsersProject", "userId INTEGER, identifier TEXT, title TEXT, roleId INTEGER, isConfirmed BOOL, photoHash TEXT, "
                    + "photoExtension TEXT, gamePoints INTEGER, gameRanking INTEGER, gameNumberOfUsers INTEGER"},
            {"Messages", "id INTEGER, kind TEXT, json TEXT"}
    };

    public Database(Context context) {
        super(context, Name, null, Version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : Tables) {
            db.execSQL("CREATE TABLE " + table[0] + " (" + table[1] + ")");
        }
    }

    /**
     * Only version 1 exists, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // region select

    /**
     * All rows of the table in insertion order; never null.
     */
    public ArrayList<ContentValues> select(String table) {
        return select(table, null, null, null);
    }

    public ArrayList<ContentValues> select(String table, String where) {
        return select(table, where, null, null);
    }

    public ArrayList<ContentValues> select(String table, String where, String[] columns) {
        return select(table, where, null, columns);
    }

    /**
     * The rows matching where (all when null) with the given columns (all when null), in insertion
     * order. Each value keeps its stored type.
     */
    public ArrayList<ContentValues> select(String table, String where, String[] whereArgs, String[] columns) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(table, columns, where, whereArgs, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                for (int index = 0; index < cursor.getColumnCount(); index++) {
                    String name = cursor.getColumnName(index);
                    switch (cursor.getType(index)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(name, cursor.getLong(index));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(name, cursor.getDouble(index));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(name, cursor.getString(index));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(name, cursor.getBlob(index));
                            break;
                        default:
                            row.putNull(name);
                            break;
                    }
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    // endregion

    // region save and remove

    /**
     * Inserts one row.
     */
    public void save(String table, ContentValues values) {
        getWritableDatabase().insert(table, null, values);
    }

    public void save(String table, ContentValues values, String where) {
        save(table, values, where, null);
    }

    /**
     * Updates the rows matching where with the given values; inserts them as a new row when no row
     * matches.
     */
    public void save(String table, ContentValues values, String where, String[] whereArgs) {
        if (getWritableDatabase().update(table, values, where, whereArgs) == 0) {
            save(table, values);
        }
    }

    /**
     * Deletes every row of the table.
     */
    public void remove(String table) {
        remove(table, null, null);
    }

    public void remove(String table, String where) {
        remove(table, where, null);
    }

    public void remove(String table, String where, String[] whereArgs) {
        getWritableDatabase().delete(table, where, whereArgs);
    }

    public long rowCount(String table, String where) {
        return rowCount(table, where, null);
    }

    public long rowCount(String table, String where, String[] whereArgs) {
        return DatabaseUtils.queryNumEntries(getWritableDatabase(), table, where, whereArgs);
    }

    // endregion

    // region transaction

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    /**
     * Commits what was written since beginTransaction.
     */
    public void endTransaction() {
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
    }

    /**
     * Empties every table and keeps the schema.
     */
    public void reset() {
        for (String[] table : Tables) {
            remove(table[0]);
        }
    }

    // endregion
}

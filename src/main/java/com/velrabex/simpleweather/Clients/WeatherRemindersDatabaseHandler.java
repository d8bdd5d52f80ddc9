/*
 * Keeps reminders in a local SQLite table through SQLiteOpenHelper, which calls onCreate on first
 * open and onUpgrade when DATABASE_VERSION rises. Each public method opens the database, does one
 * insert, lookup, count or delete on the time column, and closes the connection before returning.
 * The table declares no key or unique constraint, so several rows may share a time. In that case
 * getReminder returns the first row the query yields, and deleteReminder removes all of them.
 */
package com.velrabex.simpleweather.Clients;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrabex.simpleweather.Objects.Reminder;

public class WeatherRemindersDatabaseHandler extends SQLiteOpenHelper {

    // All static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "remindersStorage";

    // Reminders Table Name
    private static final String TABLE_REMINDERS = "remindersTable";

    // Reminders Table Columns names
    private static final String KEY_TIME = "time";

    private static final String KEY_REMINDER_TIME = "reminderTime";

    private static final String KEY_TITLE = "title";

    private static final String KEY_DESCRIPTION = "description";


    public WeatherRemindersDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Four columns and no declared primary key; SQLite still gives each row its implicit
        // rowid.
        String CREATE_REMINDERS_TABLE = "CREATE TABLE " + TABLE_REMINDERS +
                "(" +
                KEY_TIME + " INTEGER," +
                KEY_REMINDER_TIME + " INTEGER," +
                KEY_TITLE + " TEXT," +
                KEY_DESCRIPTION + " TEXT)";
        db.execSQL(CREATE_REMINDERS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDERS);
        // Create tables again
        onCreate(db);
    }

    // Adding new reminder
    public void addReminder(Reminder reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TIME, reminder.time);
        values.put(KEY_REMINDER_TIME, reminder.reminderTime);
        values.put(KEY_TITLE, reminder.title);
        values.put(KEY_DESCRIPTION, reminder.description);

        // Inserting Row
        db.insert(TABLE_REMINDERS, null, values);
        db.close(); // Closing database connection
    }

    // Getting single reminder
    public Reminder getReminder(int time) {

        SQLiteDatabase db = this.getReadableDatabase();
        Reminder reminder;
        String[] projection = {
                KEY_TIME,
                KEY_REMINDER_TIME,
                KEY_TITLE,
                KEY_DESCRIPTION
        };
        String selection = KEY_TIME + " = ?";
        String[] selectionArgs = {
                String.valueOf(time)
        };
        // The time is bound as a selection argument instead of being spliced into the SQL text.
        Cursor cursor = db.query(TABLE_REMINDERS, projection, selection, selectionArgs, null, null, null, null);

        if (cursor != null) {
            // An empty result gives null, so callers must check for it; with several matches only
            // the first row is read.
            if (cursor.getCount() == 0) {
                reminder = null;
            } else {
                cursor.moveToFirst();

                reminder = new Reminder();
                // Column indexes follow the projection order: 0 time, 1 reminderTime, 2 title, 3
                // description.
                reminder.time = cursor.getInt(0);
                reminder.reminderTime = cursor.getInt(1);
                reminder.title = cursor.getString(2);
                reminder.description = cursor.getString(3);
            }
            cursor.close();
            db.close();
        }
        else {
            reminder = null;
        }
        return reminder;
    }

    // Getting reminders count
    public int getRemindersCount() {
        // Counts by selecting every row and reading the cursor size; an empty table gives 0.
        String countQuery = "SELECT * FROM " + TABLE_REMINDERS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection
        // return count
        return count;
    }

    /**
     * Removes every row whose time equals the argument; when nothing matches, nothing is deleted
     * and no error is raised.
     */
    public void deleteReminder(int time) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = KEY_TIME + " = ?";
        String[] selectionArgs = {
                String.valueOf(time)
        };
        db.delete(TABLE_REMINDERS, selection, selectionArgs);
        db.close();
    }
}

/*
 * Creates the single-table SQLite store on first open and hands out connections. Callers run their
 * own SQL against deleted_messages_table.
 */
package app.features.recovery.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database holding deleted_messages_table, one row per captured notification.
 */
public class MessageDatabaseHelper extends SQLiteOpenHelper {

    public MessageDatabaseHelper(Context context) {
        // Database version 1 with the default cursor factory. Raising the version makes
        // SQLiteOpenHelper call onUpgrade.
        super(context, "deleted_messages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so identical notifications are kept as separate
        // rows.
        db.execSQL("CREATE TABLE deleted_messages_table (title TEXT, message TEXT, timings TEXT, image BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Clears the whole message table when the user confirms, then has the home activity rebuild its
 * list so the screen matches the emptied database.
 */
package app.features.recovery;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.welsalix.recoverdeleted.RecoverDeleted;

import app.features.recovery.database.MessageDatabaseHelper;

/**
 * The delete-all dialog's agree button: removes every stored row, then reloads the home list.
 */
public class DeleteAllListener implements DialogInterface.OnClickListener {
    private final RecoverDeleted activity;

    public DeleteAllListener(RecoverDeleted activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SQLiteDatabase db = new MessageDatabaseHelper(activity).getWritableDatabase();
        // A null where clause and null arguments remove every row, but the table itself stays.
        db.delete("deleted_messages_table", null, null);
        db.close();
        // Reloading after the delete lets the home list switch to its empty state.
        activity.loadTitles();
    }
}

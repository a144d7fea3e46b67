/*
 * An enum gives one shared, stateless listener, because dismissing needs no activity or data.
 */
package app.features.recovery;

import android.content.DialogInterface;

/**
 * The delete-all dialog's cancel button: closes the dialog and keeps every row.
 */
public enum DisagreeListener implements DialogInterface.OnClickListener {
    INSTANCE;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/*
 * Writes one debug log line under the ExitHandler tag and does nothing else.
 */
package com.welsalix.recoverdeleted;

import android.util.Log;

/**
 * Called as the home list is left. Nothing asks more of it than a log line.
 */
public class ExitHandler {

    public static void onExit() {
        Log.d("ExitHandler", "onExit: leaving the home list");
    }
}

/*
 * Builds a minimal Notification from a title, text and optional large icon, and wraps it in a
 * StatusBarNotification for the given package and tag. It then passes that to a newly set up
 * NotificationListener and returns the listener. The tests use these helpers to fill the database
 * instead of inserting rows.
 */
package com.welsalix;

import android.app.Notification;
import android.os.Parcelable;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.welsalix.recoverdeleted.services.NotificationListener;

import org.robolectric.Robolectric;

/** Posts a notification to a fresh NotificationListener, as Android hands one to the service. */
final class Notifications {

    static NotificationListener post(String packageName, String tag, String title, String text, Parcelable largeIcon) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        // With no icon the extra is left out entirely, so the null case exercises a missing
        // EXTRA_LARGE_ICON rather than a null value.
        if (largeIcon != null)
            notification.extras.putParcelable(Notification.EXTRA_LARGE_ICON, largeIcon);
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        // Arguments are id 1, the tag, uid 0, initial pid 0, the current user and the current time
        // as post time.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, tag, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        return listener;
    }

    /**
     * A tagged com.whatsapp notification without an icon, the kind the service stores.
     */
    static NotificationListener whatsapp(String title, String text) {
        return post("com.whatsapp", "chat", title, text, null);
    }
}

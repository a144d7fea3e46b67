/*
 * Exercises the notification service: what it stores and broadcasts for posted notifications, and
 * the alert it raises for a deleted message. It also covers the foreground notification and
 * repeating rebind alarm set up on connect, and how onStartCommand treats each action. Storage is
 * checked by querying the table directly through MessageDatabaseHelper.
 */
package com.welsalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import com.welsalix.recoverdeleted.DisplayMessage;
import com.welsalix.recoverdeleted.services.NotificationListener;

import app.features.recovery.database.MessageDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
    /**
     * The expected first four bytes of every stored image, compared against a four-byte prefix of
     * each blob.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Selects the columns in the order title, message, timings, image, so cursor indexes 0 to 3
     * match that order.
     */
    private Cursor rows() {
        return new MessageDatabaseHelper(app).getReadableDatabase()
                .rawQuery("SELECT title,message,timings,image FROM deleted_messages_table", null);
    }

    /**
     * Counts only broadcasts carrying the service's new-notification action.
     */
    private long broadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "RECOVERDELETED.NEWNOTIFARRIVAL".equals(i.getAction())).count();
    }

    @Test
    public void storesEachWhatsAppNotificationWithItsIcon() {
        // The large icon arrives as a Bitmap, as an Icon, and not at all, and all three cases
        // still store a PNG blob.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Notifications.post("com.whatsapp", "chat", "Bob's", "hi", bitmap);
        Notifications.post("com.whatsapp", "chat", "Bob's", "hi", Icon.createWithBitmap(bitmap));
        Notifications.post("com.whatsapp", "chat", "Bob's", "hi", null);

        try (Cursor c = rows()) {
            assertEquals(3, c.getCount());
            while (c.moveToNext()) {
                // The apostrophe in "Bob's" is stored as a space.
                assertEquals("Bob s", c.getString(0));
                assertEquals("hi", c.getString(1));
                assertTrue(c.getString(2), c.getString(2).matches("\\d\\d:\\d\\d [AP]M"));
                assertArrayEquals(PNG, Arrays.copyOf(c.getBlob(3), 4));
            }
        }
        // One broadcast goes out per stored row.
        assertEquals(3, broadcasts());
    }

    @Test
    public void ignoresOtherPackagesAndUntaggedNotifications() {
        // A package other than com.whatsapp is ignored, and so is a WhatsApp notification without
        // a tag; neither stores a row or broadcasts.
        Notifications.post("org.telegram", "chat", "Bob", "hi", null);
        Notifications.post("com.whatsapp", null, "Bob", "hi", null);

        try (Cursor c = rows()) {
            assertEquals(0, c.getCount());
        }
        assertEquals(0, broadcasts());
    }

    @Test
    public void deletedMessageAlertOpensItsChat() {
        // This text makes the service post an alert with id 99 on the DelNotification channel.
        Notifications.whatsapp("Bob's", "This message was deleted");

        Notification alert = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(99);
        assertEquals("DelNotification", alert.getChannelId());
        // The alert title is the cleaned chat title, a space, then the localized
        // notificationDeletedAlert string.
        assertEquals("Bob s " + app.getString(R.string.notificationDeletedAlert),
                alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The alert's pending intent opens DisplayMessage with the cleaned title under
        // NotificationTitle.
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(DisplayMessage.class.getName(), open.getComponent().getClassName());
        assertEquals("Bob s", open.getStringExtra("NotificationTitle"));
    }

    @Test
    public void connectingStartsForegroundAndSchedulesRebind() {
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        // Connecting creates the welsalix_deleted channel, starts the service in the foreground
        // with id 101 and schedules a repeating alarm.
        listener.onListenerConnected();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals("welsalix_deleted", manager.getNotificationChannel("welsalix_deleted").getId());
        assertEquals(101, shadowOf(listener).getLastForegroundNotificationId());
        Notification foreground = shadowOf(listener).getLastForegroundNotification();
        // The ongoing flag must be set. Priority -2 is Notification.PRIORITY_MIN and "service" is
        // Notification.CATEGORY_SERVICE.
        assertEquals(Notification.FLAG_ONGOING_EVENT, foreground.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(-2, foreground.priority);
        assertEquals("service", foreground.category);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm repeats every 60000 ms, one minute, and fires a service intent carrying
        // REBIND_ACTION to NotificationListener.
        assertEquals(60000, alarm.interval);
        Intent rebind = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("REBIND_ACTION", rebind.getAction());
        assertEquals(NotificationListener.class.getName(), rebind.getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
    }

    @Test
    public void onlyRebindActionTogglesAndRebinds() {
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        PackageManager pm = app.getPackageManager();
        ComponentName component = new ComponentName(app, NotificationListener.class);
        // The rebind count is static, so the test compares against the value read before it acts.
        int rebinds = ShadowNotificationListenerService.getRebindRequestCount();
        // Disabling the component first makes the later switch back to enabled observable.
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        // A null intent and an unrelated action both return START_STICKY, but neither requests a
        // rebind nor re-enables the component.
        assertEquals(Service.START_STICKY, listener.onStartCommand(null, 0, 1));
        assertEquals(Service.START_STICKY, listener.onStartCommand(new Intent("OTHER"), 0, 2));
        assertEquals(rebinds, ShadowNotificationListenerService.getRebindRequestCount());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(component));

        // Only REBIND_ACTION re-enables the listener component and requests exactly one rebind.
        assertEquals(Service.START_STICKY, listener.onStartCommand(new Intent("REBIND_ACTION"), 0, 3));
        assertEquals(rebinds + 1, ShadowNotificationListenerService.getRebindRequestCount());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(component));
    }
}

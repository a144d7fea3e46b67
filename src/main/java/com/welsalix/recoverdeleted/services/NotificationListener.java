/*
 * Runs as the system-bound notification listener that records incoming chat notifications and
 * flags deleted ones. On connect it goes to the foreground with a silent ongoing notification and
 * schedules a repeating alarm that sends REBIND_ACTION back to onStartCommand, which toggles the
 * component off and on and asks for a rebind. onNotificationPosted keeps tagged notifications from
 * one fixed package, stores title, text, time and large icon through saveDeletedMessage, and
 * broadcasts RECOVERDELETED.NEWNOTIFARRIVAL so open screens reload. When the text is exactly the
 * deletion marker it posts an alert that opens DisplayMessage for that title.
 */
package com.welsalix.recoverdeleted.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.welsalix.R;
import com.welsalix.recoverdeleted.DisplayMessage;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.common.images.ImageUtils;
import app.features.recovery.database.MessageDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificationListener extends NotificationListenerService {
    public MessageDatabaseHelper databaseHelper = new MessageDatabaseHelper(this);
    /**
     * Written during extraction in onNotificationPosted and read again by the alert step later in
     * the same call.
     */
    public String title, message;


    /**
     * Every call inserts a new row with no duplicate check, so a notification posted twice with
     * the same content is stored twice.
     */
    public void saveDeletedMessage(String title, String message, String timings, byte[] profilePicture) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("timings", timings);
        contentValues.put("message", message);
        contentValues.put("image", profilePicture);
        db.insert("deleted_messages_table", null, contentValues);
        Log.d("UserMessage", "Successfully inserted");
    }

    @Override
    public void onListenerConnected() {
        Log.d("Notification Status","Notification services connected");
        super.onListenerConnected();
        // Below API 26 the id stays empty, since the channel is only created on newer systems
        // where it is required.
        String channelId = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channelId = "welsalix_deleted";
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId,
                    "WelsaLix Deleted Message Recovery",
                    NotificationManager.IMPORTANCE_HIGH);
            // The importance given here, before createNotificationChannel, is what the new channel
            // receives, so the ongoing notification is created as silent.
            channel.setImportance(NotificationManager.IMPORTANCE_NONE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.drawable.statusbaricon);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        notificationBuilder.setContentTitle(getResources().getString(R.string.notificationTitle));
        notificationBuilder.setContentText(getResources().getString(R.string.notificationText));
        notificationBuilder.setCategory("service");
        // The foreground notification uses a different fixed id from the deleted-message alert, so
        // neither replaces the other.
        startForeground(101, notificationBuilder.build());
        SimpleDateFormat ft = new SimpleDateFormat("hh:mm:ss", Locale.US);
        Log.d("Notification Status", "ALARM PROGRAMMATED at " + ft.format(new Date()));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient, so at 10:59:30 the minute becomes 60 and rolls to 11:00:30; the
        // alarm first fires about a minute ahead, then every 60000 ms, that is once a minute.
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 1);
        Intent i = new Intent(this, NotificationListener.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction("REBIND_ACTION");
        // Request code 0 and no flags give an equal PendingIntent on every connect, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 60000, pi);
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Notifications from any other package, and untagged ones from this package, are ignored
        // without storing or broadcasting.
        if (!sbn.getPackageName().equals("com.whatsapp"))
            return;
        if (sbn.getTag() == null)
            return;

        Bundle extras = sbn.getNotification().extras;

        try {
            // String.valueOf stores a missing title or text as the text "null"; a styled
            // CharSequence text is reduced to its plain string.
            title = String.valueOf(extras.getString(Notification.EXTRA_TITLE));
            message = String.valueOf(sbn.getNotification().extras.get(Notification.EXTRA_TEXT));

            // Apostrophes become spaces, e.g. "Ann's chat" becomes "Ann s chat"; that changed
            // title is both stored and put in the alert extra, so DisplayMessage finds matching
            // rows.
            if (title.contains("'"))
                title = title.replaceAll("'", " ");
            Log.d("Intercepting Title", title);
            Log.d("Intercepting Message", message);
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);
            String timingDate = formatter.format(new Date());

            // The large icon's type picks the branch below: absent means the default profile
            // drawable, then Bitmap, then Icon; the types exclude each other, so at most one row
            // is saved per notification.
            Object iconBitmap = extras.get(Notification.EXTRA_LARGE_ICON);
            if (iconBitmap == null) {
                Drawable defaultIcon = getResources().getDrawable(R.drawable.profile, null);
                Bitmap notificatonIcon = ImageUtils.drawableToBitmap(defaultIcon);
                byte[] b = ImageUtils.bitmapToBytes(notificatonIcon);
                saveDeletedMessage(title, message, timingDate, b);
            }
            if (iconBitmap instanceof Bitmap) {
                Bitmap bitmapImage = (Bitmap) iconBitmap;

                Log.d("return", String.valueOf(bitmapImage));

                byte[] b = ImageUtils.bitmapToBytes(bitmapImage);
                saveDeletedMessage(title, message, timingDate, b);
            }


            // Icon only exists from API 23, so the type check is guarded by the version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (iconBitmap instanceof Icon)) {
                Icon icon = (Icon) iconBitmap;
                Log.d("return", icon.getClass().getName());
                Drawable drawable = icon.loadDrawable(getApplicationContext());
                Log.d("return", drawable.getClass().getName());
                Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
                Log.d("return", bitmap.getClass().getName());
                byte[] b = ImageUtils.bitmapToBytes(bitmap);

                saveDeletedMessage(title, message, timingDate, b);
            }
        } catch (Exception e) {
            // Nothing was stored, so no broadcast or marker alert goes out.
            Log.d("Notification Listener", "Something went wrong while getting data form the Notification Listener");
            return;
        }
        // The broadcast goes out even when the icon was of another type and nothing was saved.
        Intent intent = new Intent();
        intent.setAction("RECOVERDELETED.NEWNOTIFARRIVAL");
        getApplicationContext().sendBroadcast(intent);
        // Only an exact match triggers the alert; the marker text itself has already been stored
        // as a row above.
        if (message.equals("This message was deleted")) {

            String CHENNAL_ID = "DelNotification";
            // A fixed id means each new alert replaces the previous one in the shade.
            int notificationId = 99;
            // A request code from the current time keeps each alert's PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite an earlier alert's title extra.
            int requestCode = (int) System.currentTimeMillis();
            Intent actionIntent = new Intent(getApplicationContext(), DisplayMessage.class);
            actionIntent.putExtra("NotificationTitle", title);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHENNAL_ID);
            builder.setSmallIcon(R.drawable.statusbaricon);
            builder.setContentTitle(title + " " + getResources().getString(R.string.notificationDeletedAlert));
            builder.setContentText(getResources().getString(R.string.notificationDeletedAlertText));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setContentIntent(pendingIntent);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // The channel is created on every alert; creating an existing id again does not
                // change the importance it already has.
                NotificationChannel notificationChannel = new NotificationChannel(CHENNAL_ID, CHENNAL_ID, importance);
                notificationChannel.setDescription("WelsaLix deleted message alert");
                NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            Notification notification = builder.build();
            notificationManagerCompat.notify(notificationId, notification);

            Log.d("Deleted Found", "Deleted message found");
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Notification Status", "Notification service onStartCommandCalled");
        SimpleDateFormat ft = new SimpleDateFormat("hh:mm:ss", Locale.US);
        String currentDate = ft.format(new Date());
        // Only the alarm's REBIND_ACTION does anything here; a null intent from a sticky restart
        // falls straight through to the return.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REBIND_ACTION")) {
            Log.d("Notification Status", "TRYING REBIND SERVICE at " + currentDate);
            Log.d("Notification Status", "In reconnection");
            Log.d("Notification Status", "Toggling Switch");
            // Disabling and re-enabling the component forces the system to rebind the listener
            PackageManager pm = getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(this, NotificationListener.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(this, NotificationListener.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            // requestRebind exists only from API 24, so older systems rely on the enable toggle
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationListenerService.requestRebind(new ComponentName(getApplicationContext(),
                        NotificationListener.class));
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent, which the check above allows.
        return START_STICKY;
    }
}

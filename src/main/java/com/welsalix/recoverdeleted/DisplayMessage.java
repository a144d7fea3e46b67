/*
 * Shows every stored row for one conversation title, which comes from the "NotificationTitle"
 * extra when present and otherwise from "title". loadMessages looks up deleted_messages_table by
 * that title, copies each row into a DeletedMessage and installs a new MessageAdapter. The same
 * reload runs in onCreate, on each RECOVERDELETED.NEWNOTIFARRIVAL broadcast while the activity
 * exists, and through the RefreshListener given to the pull-to-refresh layout.
 */
package com.welsalix.recoverdeleted;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsalix.R;

import androidx.appcompat.app.AppCompatActivity;

import app.features.recovery.RefreshListener;
import app.features.recovery.adapters.MessageAdapter;
import app.features.recovery.database.MessageDatabaseHelper;
import app.features.recovery.model.DeletedMessage;

import java.util.ArrayList;

public class DisplayMessage extends AppCompatActivity {

    public RecyclerView messageRecyclerView;
    public ArrayList<DeletedMessage> messages;
    public String title;
    public BroadcastReceiver receiver;

    @Override
    public void onBackPressed() {
        // Back only finishes this activity, so both the back key and the toolbar arrow return to
        // whatever screen opened it.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_message);
        Toolbar toolbar = findViewById(R.id.messageToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The notification extra takes priority over the home-screen extra; when neither is set,
        // title stays null and String.valueOf in loadMessages turns it into the four-letter text
        // "null".
        String getNotificationTitle = getIntent().getStringExtra("NotificationTitle");
        String getTitleFromHome = getIntent().getStringExtra("title");
        if (getNotificationTitle != null)
            title = getNotificationTitle;
        else title = getTitleFromHome;


        // The title must be resolved before this line, because the same value labels the toolbar
        // and selects the rows.
        getSupportActionBar().setTitle(title);
        loadMessages(title);
        SwipeRefreshLayout mySwipeRefreshLayout = findViewById(R.id.pull_refresh);
        mySwipeRefreshLayout.setOnRefreshListener(new RefreshListener(this, mySwipeRefreshLayout));
        try {
            IntentFilter filter = new IntentFilter("RECOVERDELETED.NEWNOTIFARRIVAL");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter admits only the one action, so every delivered intent triggers a
                    // full reload for the current title.
                    if (intent.getAction() != null)
                        loadMessages(title);
                }
            };
            // The receiver is registered in onCreate and removed in onDestroy, so it keeps
            // reloading while the activity is stopped but still alive.
            registerReceiver(receiver, filter);
            Log.d("DisplayMessage", "onCreate: Registered successfully");

        } catch (Exception e) {
            e.printStackTrace();

            Log.d("DisplayMessage", "onCreate: Not able to register");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
        // If registration failed, receiver is either unregistered or null and this call throws;
        // the catch only logs it.
        unregisterReceiver(receiver);
        Log.d("DisplayMessage", "onDestroy: unregistered");
        }
        catch (Exception e){
            Log.d("DisplayMessage", "onDestroy: Not able to unregister");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void loadMessages(String getTitle) {
        // Each reload looks the view up again and installs a new layout manager and adapter, so
        // the list is rebuilt rather than updated in place.
        messageRecyclerView = findViewById(R.id.MessageRecyclerView);
        messageRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager lm;
        lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        messageRecyclerView.setLayoutManager(lm);

        MessageDatabaseHelper myHelper = new MessageDatabaseHelper(this);
        ArrayList<DeletedMessage> tempMessages = new ArrayList<>();

        SQLiteDatabase db = myHelper.getReadableDatabase();

        // The title is bound through the placeholder, so quotes or other SQL characters in it
        // cannot change the statement; there is no ORDER BY, so rows appear in whatever order
        // SQLite returns them.
        String query = "SELECT message,timings,image FROM deleted_messages_table WHERE title=?";
        // Try-with-resources closes the cursor even when reading a column throws; rows added
        // before the failure are still shown.
        try (Cursor c = db.rawQuery(query, new String[]{String.valueOf(getTitle)})) {
            if (c.moveToFirst()) {
                do {

                    DeletedMessage tempMessage = new DeletedMessage();
                    tempMessage.message = c.getString(0);
                    tempMessage.timings = c.getString(1);
                    tempMessage.image = c.getBlob(2);

                    tempMessages.add(tempMessage);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AntiDelete Msg", "Something went wrong on Delete Message- Message Screen");
        }
        // The database is closed only after the cursor block has finished with it.
        db.close();
        // A fresh list replaces the field on every reload, and the new adapter is built on that
        // list.
        messages = new ArrayList<>();
        for (DeletedMessage message : tempMessages) {
            messages.add(message);
        }
        MessageAdapter adapter = new MessageAdapter(this, messages);
        messageRecyclerView.setAdapter(adapter);

    }


}

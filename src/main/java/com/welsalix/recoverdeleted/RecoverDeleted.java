/*
 * Shows the home list with one entry per stored conversation title and a search box that narrows
 * it. loadTitles reads one row per title from deleted_messages_table into allMessages, installs a
 * new TitleAdapter, switches between the empty-state views and the search bar, and then re-applies
 * the typed search. filter never changes allMessages; it hands the adapter a new matching list, so
 * clearing the search restores every title. Titles reload in onResume, from the refresh menu item
 * and on each RECOVERDELETED.NEWNOTIFARRIVAL broadcast received between onStart and onStop.
 */
package com.welsalix.recoverdeleted;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welsalix.MainActivity;
import com.welsalix.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.features.recovery.DeleteAllListener;
import app.features.recovery.DisagreeListener;
import app.features.recovery.NavigationListener;

import app.features.recovery.adapters.TitleAdapter;
import app.features.recovery.database.MessageDatabaseHelper;
import app.features.recovery.model.DeletedMessage;

import java.util.ArrayList;

public class RecoverDeleted extends AppCompatActivity {
    /**
     * Compared with the adapter's item count to decide whether the empty-state views or the search
     * bar are shown.
     */
    public static final int ZERO_VALUE=0;
    public RecyclerView titleRecyclerView;
    public TitleAdapter titleAdapter;
    /**
     * Holds the complete unfiltered result of the last loadTitles; filter only reads it.
     */
    public ArrayList<DeletedMessage> allMessages;
    public ImageView nothingFoundImage;
    public TextView waitingText;
    public EditText searchBar;
    public BroadcastReceiver receiver;


    @Override
    public void onBackPressed() {
        // Back opens MainActivity with a fade and finishes this screen, so it is not left on the
        // back stack.
        ExitHandler.onExit();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_deleted);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        nothingFoundImage = findViewById(R.id.nothingFound);
        waitingText = findViewById(R.id.waitingForMessages);
        searchBar = findViewById(R.id.search_bar);

        // loadTitles must run before the watcher is attached, because filter reads allMessages and
        // titleAdapter, which only loadTitles sets.
        loadTitles();
        searchBar.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit with the whole current text, so each keystroke rebuilds
                // the filtered list from allMessages.
                filter(s.toString());
            }
        });

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The selection is set before the listener is attached, so marking this item does not
        // trigger NavigationListener.
        bottomNavigationView.setSelectedItemId(R.id.chat_bottomnav);
        bottomNavigationView.setOnNavigationItemSelectedListener(new NavigationListener(this));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // Opens the system screen where the user grants notification access, which the listener
        // service needs before it receives anything.
        if (menuId == R.id.notificationListener)
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        else if (menuId == R.id.refresh) {
            Toast.makeText(this, R.string.refreshToast, Toast.LENGTH_SHORT).show();

            loadTitles();
        } else if (menuId == R.id.deleteAll) {
            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
            deleteDialog.setMessage(R.string.deleteAllDialogText);
            // Only the positive button, via DeleteAllListener, acts on this activity; the negative
            // button uses a shared instance.
            deleteDialog.setPositiveButton(R.string.deleteAllDialogTextAgree, new DeleteAllListener(this));
            deleteDialog.setNegativeButton(R.string.deleteAllDialogTextDisagree, DisagreeListener.INSTANCE);
            deleteDialog.create().show();
        }
        // True is returned for every item, including ones not matched above.
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        loadTitles();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Unlike DisplayMessage, this receiver is live only between onStart and onStop;
            // broadcasts missed while hidden are covered by the reload in onResume.
            IntentFilter filter = new IntentFilter("RECOVERDELETED.NEWNOTIFARRIVAL");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null)
                        loadTitles();
                }
            };
            registerReceiver(receiver, filter);
            Log.d("RecoverDeleted", "onStart: Successfully registered");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RecoverDeleted", "onStart: Unable to register");

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // When registration failed in onStart, the receiver was never registered and this call
            // throws; the catch only logs.
            unregisterReceiver(receiver);
            Log.d("RecoverDeleted", "onStop: Unregistered Successfully");
        } catch (Exception e) {
            e.printStackTrace();

            Log.d("RecoverDeleted", "onStop: Not able to unregister");
        }
    }

    public void loadTitles() {

        titleRecyclerView = findViewById(R.id.uniqueTitles);
        titleRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager lm;
        lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        titleRecyclerView.setLayoutManager(lm);

        MessageDatabaseHelper myHelper = new MessageDatabaseHelper(this);
        allMessages = new ArrayList<>();
        ArrayList<DeletedMessage> allTempMessages = new ArrayList<>();

        SQLiteDatabase db = myHelper.getReadableDatabase();

        // GROUP BY title yields one row per title; image and message are plain columns, so SQLite
        // takes them from one arbitrary row of each group rather than the newest.
        String query = "SELECT title,image,message FROM deleted_messages_table GROUP BY title";
        try (Cursor c = db.rawQuery(query, null)) {
            if (c.moveToFirst()) {
                do {

                    DeletedMessage tempTitle = new DeletedMessage();
                    tempTitle.title = c.getString(0);
                    tempTitle.image = c.getBlob(1);
                    tempTitle.message = c.getString(2);
                    allTempMessages.add(tempTitle);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AntiDelete Home", "Something went wrong on Delete Message Home screen");
        }
        db.close();
        for (DeletedMessage message : allTempMessages) {
            allMessages.add(message);
        }


        // A new adapter is built on every reload; the filter call at the end then swaps its list
        // for the matching subset.
        titleAdapter = new TitleAdapter(this, allMessages);
        titleRecyclerView.setAdapter(titleAdapter);
        // The empty check uses the unfiltered count, so the search bar is hidden only when no
        // title is stored at all, not when a search matches nothing.
        if (titleRecyclerView.getAdapter() != null)
            if (titleRecyclerView.getAdapter().getItemCount() == ZERO_VALUE) {
                waitingText.setVisibility(View.VISIBLE);
                nothingFoundImage.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.INVISIBLE);
            } else {
                waitingText.setVisibility(View.INVISIBLE);
                nothingFoundImage.setVisibility(View.INVISIBLE);
                searchBar.setVisibility(View.VISIBLE);
            }
        // A reload keeps the search that is typed in.
        filter(searchBar.getText().toString());
    }

    /**
     * Matching is a case-insensitive substring test on the title: typing "ANN" keeps "Joanna"
     * because "joanna" contains "ann", and an empty string keeps every title.
     */
    private void filter(String str) {
        ArrayList<DeletedMessage> filteredArray = new ArrayList<>();

        for (DeletedMessage message : allMessages) {
            Log.d("Verifiing",message.title);
            if (message.title.toLowerCase().contains(str.toLowerCase())) {
                filteredArray.add(message);
                Log.d("Added Item",message.title);
            }
        }

        // Only the adapter's list is replaced and redrawn, so allMessages stays complete for the
        // next search.
        titleAdapter.messages = filteredArray;
        titleAdapter.notifyDataSetChanged();
    }
}

/*
 * Checks the home list: one row per distinct title with its image, and live reload on a new
 * notification. It also covers case-insensitive search, the refresh, settings and delete-all menu
 * items, and opening a chat from a row. Every test starts from three stored notifications under
 * two titles, with the activity resumed.
 */
package com.welsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welsalix.recoverdeleted.DisplayMessage;
import com.welsalix.recoverdeleted.RecoverDeleted;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecoverDeletedTest {
    private ActivityController<RecoverDeleted> controller;
    private RecoverDeleted home;
    private RecyclerView list;

    @Before
    public void storeTwoChats() {
        Notifications.whatsapp("Alice", "one");
        Notifications.whatsapp("Alice", "two");
        Notifications.whatsapp("Bob's", "hi");
        // setup() brings the activity to resumed, the state in which a new notification reloads
        // the list on its own.
        controller = Robolectric.buildActivity(RecoverDeleted.class).setup();
        home = controller.get();
        list = home.findViewById(R.id.uniqueTitles);
    }

    /**
     * Idles the main looper first, so pending broadcasts and search updates apply before the count
     * is read.
     */
    private int rows() {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getItemCount();
    }

    @Test
    public void listsOneRowPerTitleAndReloadsOnNewNotification() {
        // Three rows give two list entries, because Alice's two notifications share one entry.
        assertEquals(2, rows());
        assertEquals(2, list.getChildCount());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.titleImage)).getDrawable());
        // The waiting text stays hidden while at least one title exists.
        assertEquals(View.INVISIBLE, home.waitingText.getVisibility());

        Notifications.whatsapp("Carol", "new");
        assertEquals(3, rows());
    }

    @Test
    public void searchFiltersTitlesIgnoringCase() {
        // Uppercase "BO" still matches the stored "Bob s", and an empty query brings back the full
        // list.
        home.searchBar.setText("BO");
        assertEquals(1, rows());
        assertEquals("Bob s", home.titleAdapter.messages.get(0).title);
        home.searchBar.setText("");
        assertEquals(2, rows());
    }

    @Test
    public void menuRefreshesOpensSettingsAndDeletesAll() {
        // While stopped, the new notification is not picked up, so the count stays at 2 until the
        // refresh item reloads it.
        controller.pause().stop();
        Notifications.whatsapp("Carol", "new");
        assertEquals(2, rows());
        // Refresh shows a toast and then reloads from the table.
        shadowOf(home).clickMenuItem(R.id.refresh);
        assertEquals(home.getString(R.string.refreshToast), ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows());

        // This item opens the system notification-access settings screen.
        shadowOf(home).clickMenuItem(R.id.notificationListener);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(home).getNextStartedActivity().getAction());

        // The negative button keeps all three rows. The positive one empties the table and shows
        // the empty state: waiting text and image visible, search bar hidden.
        shadowOf(home).clickMenuItem(R.id.deleteAll);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, rows());
        shadowOf(home).clickMenuItem(R.id.deleteAll);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, home.waitingText.getVisibility());
        assertEquals(View.VISIBLE, home.nothingFoundImage.getVisibility());
        assertEquals(View.INVISIBLE, home.searchBar.getVisibility());
    }

    @Test
    public void tappingARowOpensItsMessages() {
        rows();
        // The second row is used so the extra is checked against that row's own title rather than
        // the first one's.
        View row = list.getChildAt(1);
        row.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DisplayMessage.class.getName(), open.getComponent().getClassName());
        assertEquals(((TextView) row.findViewById(R.id.titleText)).getText().toString(), open.getStringExtra("title"));
    }
}

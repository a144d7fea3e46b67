/*
 * Drives the message screen end to end under Robolectric, with rows stored by posting WhatsApp
 * notifications. It checks the action bar title, row count and time format, pull-to-refresh,
 * automatic reload, the up button and back. Finally it reopens the screen through the extra that
 * the deleted-message alert uses.
 */
package com.welsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsalix.recoverdeleted.DisplayMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DisplayMessageTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so the list is laid
     * out before any assertion.
     */
    private DisplayMessage open(Intent intent) {
        return Robolectric.buildActivity(DisplayMessage.class, intent).setup().get();
    }

    @Test
    public void showsOneChatRefreshesAndGoesUp() throws Exception {
        // Each call posts through a new NotificationListener and stores one row.
        Notifications.whatsapp("Alice", "one");
        Notifications.whatsapp("Alice", "two");
        // The apostrophe is stored as a space, which is why the later checks use "Bob s".
        Notifications.whatsapp("Bob's", "hi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayMessage.class).putExtra("title", "Alice");
        DisplayMessage alice = open(intent);
        assertEquals("Alice", alice.getSupportActionBar().getTitle());
        assertEquals(2, alice.messageRecyclerView.getChildCount());
        String time = ((TextView) alice.messageRecyclerView.getChildAt(0).findViewById(R.id.messageTime)).getText().toString();
        // Timings use a 12-hour clock with AM/PM, for example 09:05 PM.
        assertTrue(time, time.matches("\\d\\d:\\d\\d [AP]M"));

        Notifications.whatsapp("Alice", "three");
        SwipeRefreshLayout pull = alice.findViewById(R.id.pull_refresh);
        pull.setRefreshing(true);
        // setRefreshing(true) does not call the refresh listener, so the listener is read by
        // reflection from the private mListener field and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertEquals(3, alice.messages.size());
        assertFalse(pull.isRefreshing());

        Notifications.whatsapp("Alice", "four");
        // Idling the main looper delivers the pending new-notification work, after which the
        // screen has reloaded without any pull.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, alice.messages.size());

        // android.R.id.home is the action bar's up button.
        shadowOf(alice).clickMenuItem(android.R.id.home);
        assertTrue(alice.isFinishing());

        // The intent still carries title "Alice", so showing "Bob s" proves NotificationTitle wins
        // over title.
        DisplayMessage bob = open(intent.putExtra("NotificationTitle", "Bob s"));
        assertEquals("Bob s", bob.getSupportActionBar().getTitle());
        assertEquals("hi", bob.messages.get(0).message);
        bob.onBackPressed();
        assertTrue(bob.isFinishing());
    }
}

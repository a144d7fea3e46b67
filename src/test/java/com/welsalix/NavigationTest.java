/*
 * Checks that MainActivity is the launcher entry and that the chat and home items swap screens
 * with a fade and finish(). It also checks that back from the home list returns to MainActivity,
 * and that tapping the current screen's item does nothing.
 */
package com.welsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welsalix.recoverdeleted.RecoverDeleted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app from its launcher intent, as Android does, and walks the bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Asserts that the next started activity is the expected class, that the fade-in enter
     * animation was set and that the source is finishing. It returns the intent so the caller can
     * build the next screen from it.
     */
    private static Intent fadedTo(Activity from, Class<?> to) {
        ShadowActivity shadow = shadowOf(from);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        assertEquals(android.R.anim.fade_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertTrue(from.isFinishing());
        return next;
    }

    @Test
    public void startsOnMainActivityAndNavigates() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welsalix");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The launch intent's component shows that the manifest makes MainActivity the launcher.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.home_bottomnav, nav.getSelectedItemId());

        // Programmatic selection fires the attached listener, which starts the home list.
        nav.setSelectedItemId(R.id.chat_bottomnav);
        RecoverDeleted home = Robolectric.buildActivity(RecoverDeleted.class, fadedTo(main, RecoverDeleted.class)).setup().get();
        // Back from the home list leads to MainActivity with the same fade and finish.
        home.onBackPressed();
        fadedTo(home, MainActivity.class);

        // A new home-list instance, whose shadow has no started activities recorded yet.
        home = Robolectric.buildActivity(RecoverDeleted.class).setup().get();
        nav = home.findViewById(R.id.bottom_navigation);
        // Firing the chat item inside RecoverDeleted starts nothing and leaves the activity
        // running.
        nav.getMenu().performIdentifierAction(R.id.chat_bottomnav, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        nav.setSelectedItemId(R.id.home_bottomnav);
        fadedTo(home, MainActivity.class);
    }
}

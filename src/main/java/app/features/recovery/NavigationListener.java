/*
 * Routes bottom-navigation taps by mapping the item id to an activity class. It starts that
 * activity unless the host already is one, which makes the current screen's item a no-op.
 */
package app.features.recovery;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welsalix.MainActivity;
import com.welsalix.R;
import com.welsalix.recoverdeleted.RecoverDeleted;

/**
 * Bottom navigation: the chat item opens the home list, the home item MainActivity, each with the
 * fade and finish() that back from the home list uses. The current screen's own item does nothing.
 */
public class NavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    private final Activity activity;

    public NavigationListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every item other than chat maps to MainActivity, so any further menu item would open it
        // too.
        Class<?> screen = item.getItemId() == R.id.chat_bottomnav ? RecoverDeleted.class : MainActivity.class;
        // isInstance tests the hosting activity, so tapping chat inside RecoverDeleted starts
        // nothing and keeps it running.
        if (!screen.isInstance(activity)) {
            activity.startActivity(new Intent(activity, screen));
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing replaces the current screen instead of stacking the new one above it.
            activity.finish();
        }
        // Returning true shows the tapped item as selected, even when nothing was started.
        return true;
    }
}

/*
 * Connects the message screen's pull-to-refresh gesture to a reload of the rows for whatever title
 * the activity currently holds.
 */
package app.features.recovery;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsalix.recoverdeleted.DisplayMessage;

/**
 * Pull to refresh on the message screen: reloads its title's rows and stops the spinner.
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final DisplayMessage activity;
    private final SwipeRefreshLayout swipeRefreshLayout;

    public RefreshListener(DisplayMessage activity, SwipeRefreshLayout swipeRefreshLayout) {
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onRefresh() {
        // The title field is read at refresh time, so the reload follows the title the screen
        // shows now.
        activity.loadMessages(activity.title);
        // SwipeRefreshLayout never stops its indicator by itself, so it is cleared here once the
        // reload call returns.
        swipeRefreshLayout.setRefreshing(false);
    }
}

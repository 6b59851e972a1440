package api;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

/**
 * Each call reads whichever fragment now occupies the given container, so titles follow back-stack
 * changes.
 */
public final class ToolbarTitleUpdater implements FragmentManager.OnBackStackChangedListener {

    public final AtLastActivity activity;

    public final int containerId;

    public ToolbarTitleUpdater(AtLastActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    // Shows the tag of the fragment now in the container as the toolbar title
    @Override
    public final void onBackStackChanged() {
        AtLastActivity atLastActivity = this.activity;
        int containerId = this.containerId;
        Fragment fragment = atLastActivity.getSupportFragmentManager().findFragmentById(containerId);
        TextView textView = (TextView) atLastActivity.findCachedView(R.id.toolbar_text_title);
        if (textView != null) {
            // With an empty container both titles become null and are cleared; either title view
            // may be absent from the layout.
            textView.setText(fragment != null ? fragment.getTag() : null);
        }
        TextView textView2 = (TextView) atLastActivity.findCachedView(R.id.toolbar_image_title);
        if (textView2 != null) {
            textView2.setText(fragment != null ? fragment.getTag() : null);
        }
    }
}

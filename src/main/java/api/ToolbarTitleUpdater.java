/*
 * Back-stack listener that, after each change, copies the tag of the fragment now in containerId
 * into both toolbar title views.
 */
package api;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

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
        // Looked up after the change, so it reflects the new back-stack state.
        Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(this.containerId);
        TextView textTitle = (TextView) this.activity.findCachedView(R.id.toolbar_text_title);
        // Each title view is checked separately since either may be missing; with an empty
        // container or an untagged fragment the title is set to null, clearing it.
        if (textTitle != null) {
            textTitle.setText(fragment != null ? fragment.getTag() : null);
        }
        TextView imageTitle = (TextView) this.activity.findCachedView(R.id.toolbar_image_title);
        if (imageTitle != null) {
            imageTitle.setText(fragment != null ? fragment.getTag() : null);
        }
    }
}

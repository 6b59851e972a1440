/*
 * Dialog fragment that shows one board post: it takes the BoardItem from the "boardItem" argument,
 * puts its title and date in text views and renders its HTML content in a WebView. Views are found
 * through a per-fragment cache filled on first lookup and cleared when the view is destroyed.
 */
package board;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorredor.faceting.R;

import java.io.Serializable;
import java.util.LinkedHashMap;

import api.BaseDialogFragment;
import model.BoardItem;

public final class BoardDetailFragment extends BaseDialogFragment {
    public static final Companion companion = new Companion();
    public LinkedHashMap views = new LinkedHashMap<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_board_detail, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("boardItem");
            // A missing argument or a value of another type leaves the layout as inflated.
            if (serializable != null && (serializable instanceof BoardItem)) {
                BoardItem boardItem = (BoardItem) serializable;
                ((TextView) findCachedViewById(R.id.board_detail_title)).setText(boardItem.title);
                ((TextView) findCachedViewById(R.id.board_detail_date)).setText(boardItem.date);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                WebSettings settings = ((WebView) findCachedViewById(R.id.board_detail_content)).getSettings();
                // Overview mode with a wide viewport lays the page out at its full width and zooms
                // out to fit the screen.
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                // applyDimension turns 14sp into pixels using the display metrics; with a scaled
                // density of 2 that is 28.0, truncated to 28.
                settings.setDefaultFontSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, displayMetrics));
                settings.setDefaultFixedFontSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, displayMetrics));
                ((WebView) findCachedViewById(R.id.board_detail_content)).loadData(boardItem.content, "text/html", "UTF-8");
            }
        }
    }

    @Override
    public final void clearCache() {
        this.views.clear();
    }

    /**
     * Looks the id up under the root view only on a cache miss; a miss with no root view returns
     * null and caches nothing, so a later call retries.
     */
    public final View findCachedViewById(int id) {
        LinkedHashMap cache = this.views;
        Integer key = Integer.valueOf(id);
        View view = (View) cache.get(key);
        if (view == null) {
            View rootView = getView();
            if (rootView != null) {
                view = rootView.findViewById(id);
                if (view != null) {
                    cache.put(key, view);
                }
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    public static final class Companion {
    }
}

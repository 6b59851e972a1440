/*
 * Hosts a board screen: it first shows the list fragment in a container, and when the list reports
 * a selected item it replaces that with a detail fragment. The detail fragment carries the item as
 * a serializable argument. Views looked up by id are cached in a map after their first successful
 * lookup.
 */
package com.dorredor.faceting.board;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import model.BoardItem;

import board.BoardDetailFragment;
import board.BoardListFragment;

public final class BoardActivity extends AtLastActivity implements BoardListFragment.OnBoardListListener {
    /**
     * Cache for findCachedView, keyed by the boxed view id. The map is raw, so each value is cast
     * on read.
     */
    public LinkedHashMap viewsById = new LinkedHashMap();

    @Override
    public final void onBoardSelected(BoardItem boardItem) {
        Fragment boardDetailFragment = new BoardDetailFragment();
        Bundle bundle = new Bundle();
        // putSerializable needs BoardItem to be Serializable, and the fragment must look the item
        // up under this same key.
        bundle.putSerializable("boardItem", boardItem);
        boardDetailFragment.setArguments(bundle);
        String title = getString(R.string.board_title);
        // On a selection the title is padded with one space on each side, so a title X becomes " X
        // "; onCreate passes the title unpadded.
        String paddedTitle = String.format(" %s ", title);
        replaceFragment(R.id.board_container, boardDetailFragment, paddedTitle);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_board);
        ActionBar supportActionBar = getSupportActionBar();
        // The action bar is hidden, and the layout's own toolbar text shows the title instead.
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        ((TextView) findCachedView(R.id.toolbar_text_title)).setText(getString(R.string.board_title));
        replaceFragment(R.id.board_container, new BoardListFragment(), getString(R.string.board_title));
    }

    @Override
    public final View findCachedView(int id) {
        Map map = this.viewsById;
        View view = (View) map.get(Integer.valueOf(id));
        // Only non-null results are stored, so an id that is not found is searched again on every
        // call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(Integer.valueOf(id), view);
            } else {
                view = null;
            }
        }
        return view;
    }
}

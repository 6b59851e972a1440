/*
 * Click handler shared by two fragments: type 0 passes the board at position to the
 * BoardListFragment's listener, and any other type passes position to the MyListLikeFragment
 * delegate's onLikeUnlikeRequested.
 */
package board;

import android.view.View;

import kotlin.reflect.KProperty;

import api.BaseDialogFragment;

import mylist.MyListLikeFragment;

import model.BoardItem;

public final class BoardClickListener implements View.OnClickListener {
    public final int type;
    public final BaseDialogFragment fragment;
    public final int position;

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                // fragment must be a BoardListFragment for type 0 and a MyListLikeFragment
                // otherwise, or the cast throws.
                BoardListFragment boardListFragment = (BoardListFragment) this.fragment;
                // The listener is read through the notNull delegate at index 1, which throws if
                // onAttach never stored one because the host activity does not implement
                // OnBoardListListener.
                int position = this.position;
                ((BoardListFragment.OnBoardListListener) boardListFragment.listenerHolder.getValue(boardListFragment, BoardListFragment.delegatedProperties[1]))
                        .onBoardSelected((BoardItem) boardListFragment.boards.get(position));
                return;
            }
            default: {
                MyListLikeFragment listFragment = (MyListLikeFragment) this.fragment;
                int position = this.position;
                KProperty<Object>[] properties = MyListLikeFragment.delegateProperties;
                // position holds the liked user's id here; the delegate opens that profile.
                listFragment.getDelegate().onLikeUnlikeRequested(position);
                return;
            }
        }
    }

    public BoardClickListener(BaseDialogFragment fragment, int position, int type) {
        this.type = type;
        this.fragment = fragment;
        this.position = position;
    }
}

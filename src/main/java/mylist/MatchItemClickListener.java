/*
 * Each row gets its own listener holding the fragment and the row's index. On a click it reads the
 * JSON object at that index in the fragment's matchList and passes its userseqid to the fragment's
 * delegate. The list is read at click time, so if it has changed since binding, the index gives
 * whatever entry is there now.
 */
package mylist;

import android.view.View;

import org.json.JSONObject;

/**
 * Row click for the match list. The position is fixed when the listener is created, and the row is
 * looked up at click time.
 */
public final class MatchItemClickListener implements View.OnClickListener {
    public final MyListMatchFragment fragment;
    public final int position;

    public MatchItemClickListener(MyListMatchFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            // A missing "userseqid" or a position past the end of the list throws, and that
            // exception is rethrown unchecked.
            this.fragment.getDelegate().onMatchItemClicked(((JSONObject) this.fragment.matchList.get(this.position)).getInt("userseqid"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so this rethrows the original object unchanged; the caller's
        // throw statement is never reached.
        throw (T) thrown;
    }
}

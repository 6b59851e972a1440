/*
 * Shows a confirmation dialog for removing a match, inflated from fragment_menu_delete_matching.
 * onAttach keeps the host as its DeleteMatchingListener when the host implements that interface.
 * onActivityCreated puts the userName argument into the message text, then gives the cancel and
 * confirm buttons their click objects. All views come through findCachedView, whose id-to-view map
 * lives until onDestroyView clears it.
 */
package app.menu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import api.BaseDialogFragment;
import com.dorredor.faceting.R;
import app.dravitia.MultiClickListener;
import app.melvavex.DialogClickListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public final class DeleteMatchingFragment extends BaseDialogFragment {

    public static final Companion Companion = new Companion();

    /**
     * Stays null when the host context does not implement DeleteMatchingListener.
     */
    public DeleteMatchingListener listener;

    /**
     * Holds only successful lookups, keyed by the boxed view id.
     */
    public LinkedHashMap viewCache = new LinkedHashMap<>();

    @Override
    public final void clearCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the view with the given id, caching it once it has been found.
     */
    public final View findCachedView(final int id) {
        // Example: the first call for menu_del_match_message finds the TextView under getView()
        // and stores it, and a second call returns it straight from the map without searching.
        LinkedHashMap viewCache = this.viewCache;
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    viewCache.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments, or with no userName entry, the message view keeps the text the layout
        // gave it. The button wiring below runs in every case.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            String userName = arguments.getString("userName");
            if (userName != null) {
                // The lookup succeeds here because onActivityCreated runs after onCreateView has
                // returned the inflated view.
                TextView messageView = (TextView)this.findCachedView(R.id.menu_del_match_message);
                // userName is inserted into the delete_matching_message resource here. The format
                // call's result is shown as it is, since a name may hold a percent sign.
                String message = this.getString(R.string.delete_matching_message, new Object[]{userName});

                messageView.setText(message);
            }
        }

        ((Button)this.findCachedView(R.id.menu_del_match_cancel)).setOnClickListener(new DialogClickListener(this,6));
        ((Button)this.findCachedView(R.id.menu_del_match_trigger)).setOnClickListener(new MultiClickListener(this,9));
    }

    @Override
    public final void onAttach(@NotNull Context context) {
        super.onAttach(context);
        if (context instanceof DeleteMatchingFragment.DeleteMatchingListener) {
            // The cast is guarded by the instanceof check, so it cannot throw ClassCastException.
            this.listener = (DeleteMatchingFragment.DeleteMatchingListener)context;
        }

    }

    @Override
    public final View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_delete_matching, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache after the view is gone stops stale views from being returned once a
        // new view is created.
        this.clearCache();
    }

    public static interface DeleteMatchingListener {

        public void onDeleteMatchingConfirmed();
    }

    public static final class Companion {
    }
}

/*
 * Shows a chat menu dialog, inflated from fragment_chatting_menu, with a report row and a delete
 * row, and keeps the host activity as its OnChattingMenuListener. onAttach stores the listener
 * through a not-null delegate. onCreateView inflates the layout. onActivityCreated then finds both
 * rows through findCachedView and attaches a click object to each. The view cache lasts from the
 * first lookup until onDestroyView clears it, so lookups after a rebuild reach the new view
 * hierarchy.
 */
package app.menu.fragments;

import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import api.BaseDialogFragment;
import app.billing.ClickDispatcher;
import com.dorredor.faceting.R;
import app.melvavex.ClickHandler;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public final class ChattingMenuFragment extends BaseDialogFragment {

    // Property reference under which the listener is kept in the delegate.
    public static final KProperty<Object>[] delegatedProperties = new KProperty[]{
        Reflection.property1(new PropertyReference1Impl(ChattingMenuFragment.class,
            "delegate", "getDelegate()Lcom/dorredor/faceting/menu/fragments/ChattingMenuFragment$OnChattingMenuListener;",
            0))
    };

    public static final Companion Companion = new Companion();

    /**
     * Maps a view id, boxed as an Integer, to the view found for it. Only hits are stored, so an
     * id that is not in the layout is searched again on every call.
     */
    public LinkedHashMap viewCache = new LinkedHashMap<>();

    /**
     * Holds the listener. Kotlin's notNull delegate throws IllegalStateException if the value is
     * read before any value is set.
     */
    public final ReadWriteProperty listenerDelegate = Delegates.INSTANCE.notNull();

    @Override
    public final void clearCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the view with the given id, caching it once it has been found.
     */
    public final View findCachedView(final int id) {
        // Returns null when the fragment has no view, as before onCreateView returns or after
        // onDestroyView, and also when the id is not in the layout.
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
        // This runs after the view exists, so both lookups reach a live hierarchy. The layout must
        // hold both row ids, because a null result would throw NullPointerException on the
        // setOnClickListener call.
        super.onActivityCreated(savedInstanceState);
        ((LinearLayout)findCachedView(R.id.chatting_menu_report)).setOnClickListener(new ClickHandler(this,7));
        ((LinearLayout)findCachedView(R.id.chatting_menu_delete)).setOnClickListener(new ClickDispatcher(this,9));
    }

    @Override
    public final void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the delegate unset.
        if (context instanceof OnChattingMenuListener) {
            this.listenerDelegate.setValue(this, delegatedProperties[0], (OnChattingMenuListener) context);
        }
    }

    @Override
    public final View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chatting_menu, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the map here keeps a later view from being handed references to the destroyed
        // one.
        this.clearCache();
    }

    public static interface OnChattingMenuListener {

        public void onReportClicked();

        public void onDeleteClicked();
    }

    public static final class Companion {
    }
}

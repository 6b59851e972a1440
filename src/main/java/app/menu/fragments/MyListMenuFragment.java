/*
 * Shows a list menu dialog, inflated from fragment_menu_my_list, with a delete row and two sort
 * rows. onAttach stores the host as its MyListMenuListener through a not-null delegate, and
 * getDelegate reads it back. onActivityCreated uses the isDeleteAvailable argument to decide
 * whether the delete row is clickable at full opacity or dimmed and inert. It then wires both sort
 * rows whatever that argument holds. Rows are found through findCachedView, whose map
 * onDestroyView empties.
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
import com.dorredor.faceting.R;
import app.dravitia.MultiClickListener;
import app.melvavex.ClickHandler;
import app.melvavex.DialogClickListener;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public final class MyListMenuFragment extends BaseDialogFragment {

    // Property reference under which the listener is kept in the delegate.
    public static final KProperty<Object>[] delegatedProperties
            = new KProperty[]{Reflection.property1(new PropertyReference1Impl(MyListMenuFragment.class,
            "delegate", "getDelegate()Lcom/dorredor/faceting/menu/fragments/MyListMenuFragment$OnMyListMenuListener;",
            0))};

    public static final MyListMenuFragment.Companion Companion = new MyListMenuFragment.Companion();

    /**
     * Caches found views by boxed id. It is emptied when the view is destroyed.
     */
    public LinkedHashMap viewCache = new LinkedHashMap<>();

    /**
     * Reading this before onAttach has stored a listener throws IllegalStateException, because it
     * is Kotlin's notNull delegate.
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
        // Yields null before the view exists, after it is destroyed, or when the id is absent, and
        // nothing is cached in those cases.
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

    /**
     * Throws IllegalStateException when the host never implemented MyListMenuListener and so
     * nothing was stored. It reads under delegatedProperties[0], the same entry onAttach writes
     * with.
     */
    public final MyListMenuFragment.MyListMenuListener getDelegate() {
        return (MyListMenuFragment.MyListMenuListener) this.listenerDelegate.getValue(this, delegatedProperties[0]);
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // False when there are no arguments, and also when the bundle lacks the key, since
        // getBoolean then returns false. Only an explicit true enables the delete row.
        boolean isDeleteAvailable = this.getArguments() != null ? (this.getArguments().getBoolean("isDeleteAvailable")) : false;
        // When enabled, the row gets a click object and alpha 1.0. When disabled, its listener is
        // removed so taps do nothing, and alpha 0.2 shows it at one fifth of full opacity.
        if (isDeleteAvailable) {
            ((LinearLayout) this.findCachedView(R.id.my_list_menu_delete)).setOnClickListener(new DialogClickListener(this, 7));
            ((LinearLayout) this.findCachedView(R.id.my_list_menu_delete)).setAlpha(1.0F);
        } else {
            ((LinearLayout) this.findCachedView(R.id.my_list_menu_delete)).setOnClickListener((View.OnClickListener) null);
            ((LinearLayout) this.findCachedView(R.id.my_list_menu_delete)).setAlpha(0.2F);
        }

        ((LinearLayout) this.findCachedView(R.id.my_list_menu_sort_latest)).setOnClickListener(new MultiClickListener(this, 10));
        ((LinearLayout) this.findCachedView(R.id.my_list_menu_sort_alphabetically)).setOnClickListener(new ClickHandler(this, 9));

    }

    @Override
    public final void onAttach(@NotNull Context context) {
        super.onAttach(context);
        if (context instanceof MyListMenuListener) {
            // A host that does not implement the interface leaves the delegate unset, and a later
            // getDelegate call would then throw.
            this.listenerDelegate.setValue(this, delegatedProperties[0], (MyListMenuListener) context);
        }

    }

    @Override
    public final View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_my_list, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the cached views so that a recreated view is looked up fresh.
        this.clearCache();
    }

    public static interface MyListMenuListener {

        public void onSortByLatest();

        public void onSortAlphabetically();

        public void onDeleteSelected();
    }

    public static final class Companion {
    }
}

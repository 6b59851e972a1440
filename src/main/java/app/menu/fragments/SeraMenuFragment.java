/*
 * Shows a menu dialog, inflated from fragment_menu_sera, with a test row, an introduction row and
 * a see-result-again row. onAttach keeps the host as its SeraMenuListener when the host implements
 * that interface. onActivityCreated reads two boolean arguments. Each one decides whether its row
 * is clickable at full opacity or dimmed with no listener. The introduction row is wired in every
 * case. Views come from findCachedView, whose map onDestroyView clears.
 */
package app.menu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import api.BaseDialogFragment;
import app.billing.ClickDispatcher;
import com.dorredor.faceting.R;
import app.dravitia.MultiClickListener;
import app.melvavex.ClickHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public final class SeraMenuFragment extends BaseDialogFragment {
    public static final Companion Companion = new Companion();
    /**
     * Null when the host context does not implement SeraMenuListener.
     */
    public SeraMenuListener listener;
    /**
     * Caches found views by boxed id, and misses are not stored.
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
        LinkedHashMap viewCache = this.viewCache;
        View view = (View) viewCache.get(id);
        // A null result comes from there being no view yet or from an unknown id.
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
        // The defaults depend on the case. With no arguments, both flags are true. With a bundle
        // that lacks a key, getBoolean yields false. Example: arguments holding only
        // isMoreTestAvailable=true give true for the test row and false for the result row.
        boolean isMoreTestAvailable = this.getArguments() != null ? this.getArguments().getBoolean("isMoreTestAvailable") : true;
        boolean isShowAgainResultAvailable = this.getArguments() != null ? this.getArguments().getBoolean("isShowAgainResultAvailable") : true;

        // When true, the row gets a click object at alpha 1.0. When false, its listener is removed
        // and it is drawn at alpha 0.2, so taps do nothing.
        if (isMoreTestAvailable) {
            ((LinearLayout)this.findCachedView(R.id.menu_sera_test)).setOnClickListener(new MultiClickListener(this, 12));
            ((LinearLayout)this.findCachedView(R.id.menu_sera_test)).setAlpha(1.0F);
        } else {
            ((LinearLayout)this.findCachedView(R.id.menu_sera_test)).setOnClickListener((View.OnClickListener)null);
            ((LinearLayout)this.findCachedView(R.id.menu_sera_test)).setAlpha(0.2F);
        }

        ((LinearLayout)this.findCachedView(R.id.menu_sera_get_introduction)).setOnClickListener(new ClickHandler(this,11));
        // Follows the same enable-or-dim pattern as the test row, here driven by
        // isShowAgainResultAvailable.
        if (isShowAgainResultAvailable) {
            ((LinearLayout)this.findCachedView(R.id.menu_sera_see_result_again)).setOnClickListener(new ClickDispatcher(this,13));
            ((LinearLayout)this.findCachedView(R.id.menu_sera_see_result_again)).setAlpha(1.0F);
        } else {
            ((LinearLayout)this.findCachedView(R.id.menu_sera_see_result_again)).setOnClickListener((View.OnClickListener)null);
            ((LinearLayout)this.findCachedView(R.id.menu_sera_see_result_again)).setAlpha(0.2F);
        }

    }

    @Override
    public final void onAttach(@NotNull Context context) {
        super.onAttach(context);
        if (context instanceof SeraMenuListener) {
            this.listener = (SeraMenuListener)context;
        }

    }

    @Override
    public final View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_sera, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Empties the cache so that a new view is searched fresh rather than served stale
        // references.
        this.clearCache();
    }

    public static interface SeraMenuListener {

        public void onTakeTest();

        public void onGetIntroduction();

        public void onSeeResultAgain();
    }

    public static final class Companion {
    }
}

/*
 * Shows a report dialog, inflated from fragment_menu_report, with three choice buttons and a
 * cancel button. onAttach keeps the host as its ReportMenuListener when the host implements that
 * interface. onActivityCreated finds all four buttons through findCachedView and gives each its
 * own click object. The id-to-view map holds those buttons until onDestroyView clears it.
 */
package app.menu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import api.BaseDialogFragment;
import app.billing.ClickDispatcher;
import com.dorredor.faceting.R;
import app.dravitia.MultiClickListener;
import app.melvavex.ClickHandler;
import app.melvavex.DialogClickListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public final class ReportMenuFragment extends BaseDialogFragment {
    /**
     * Null when the host context does not implement ReportMenuListener.
     */
    public ReportMenuListener listener;
    /**
     * Stores only hits, keyed by boxed view id.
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
        // Returns null, without caching, when there is no view yet or the id is not found.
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
        // All four button ids must be in the layout, because a null lookup would throw on its
        // setOnClickListener call.
        super.onActivityCreated(savedInstanceState);
        ((Button)this.findCachedView(R.id.menu_report_chooser_first)).setOnClickListener(new MultiClickListener(this,11));
        ((Button)this.findCachedView(R.id.menu_report_chooser_second)).setOnClickListener(new ClickHandler(this,10));
        ((Button)this.findCachedView(R.id.menu_report_chooser_third)).setOnClickListener(new ClickDispatcher(this,12));
        ((Button)this.findCachedView(R.id.menu_report_cancel)).setOnClickListener(new DialogClickListener(this,9));
    }

    @Override
    public final void onAttach(@NotNull Context context) {
        super.onAttach(context);
        if (context instanceof ReportMenuListener) {
            // The instanceof check guarantees that this cast succeeds.
            this.listener = (ReportMenuListener)context;
        }

    }

    @Override
    public final View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_report, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the map ensures that buttons from a destroyed view are not reused.
        this.clearCache();
    }

    public static interface ReportMenuListener {

        public void onFirstChoice();

        public void onSecondChoice();

        public void onThirdChoice();
    }

}

/*
 * Shows a profile menu dialog, inflated from fragment_menu_profile, with a report row and a
 * remove-from-matching row. onAttach keeps the host as its ProfileMenuListener when the host
 * implements that interface. onViewCreated always wires the report row. It then uses the
 * isDelMatchingEnabled argument to either enable the second row or dim it and strip its listener.
 * Views come from findCachedView, whose map onDestroyView clears.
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
import app.melvavex.DialogClickListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public final class ProfileMenuFragment extends BaseDialogFragment {
    public static final Companion Companion = new Companion();
    /**
     * Stays null when the host context does not implement ProfileMenuListener.
     */
    public ProfileMenuListener listener;
    /**
     * Holds found views by boxed id until onDestroyView clears it.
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
        // A miss, whether from no view or an unknown id, returns null and is not cached.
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
    public final void onAttach(@NotNull Context context) {
        super.onAttach(context);
        if (context instanceof ProfileMenuFragment.ProfileMenuListener) {
            this.listener = (ProfileMenuFragment.ProfileMenuListener)context;
        }
    }

    @Override
    public final View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_profile, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Forgets views from the destroyed hierarchy before any new view is built.
        this.clearCache();
    }

    @Override
    public final void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        // Wiring is done here, where getView() already returns the view just created, so
        // findCachedView can reach the rows.
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments and a missing key both give false, which leaves the row dimmed.
        boolean isDelMatchingEnabled = this.getArguments() != null ? this.getArguments().getBoolean("isDelMatchingEnabled") : false;
        ((LinearLayout)this.findCachedView(R.id.menu_profile_user_report)).setOnClickListener(new ClickDispatcher(this,11));
        // When enabled, the row has alpha 1.0 and a click object. Otherwise it has alpha 0.2 and a
        // null listener, so taps on the dimmed row do nothing.
        if (isDelMatchingEnabled) {
            ((LinearLayout)this.findCachedView(R.id.menu_profile_del_from_matching)).setAlpha(1.0F);
            ((LinearLayout)this.findCachedView(R.id.menu_profile_del_from_matching)).setOnClickListener(new DialogClickListener(this,8));
        } else {
            ((LinearLayout)this.findCachedView(R.id.menu_profile_del_from_matching)).setAlpha(0.2F);
            ((LinearLayout)this.findCachedView(R.id.menu_profile_del_from_matching)).setOnClickListener((View.OnClickListener)null);
        }

    }

    public static interface ProfileMenuListener {

        public void onReportUser();

        public void onDeleteFromMatching();
    }

    public static final class Companion {
    }
}

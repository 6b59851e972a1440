/*
 * Dialog fragment for email login. After the activity is created it wires the login and
 * password-reset buttons to click handlers, each given this fragment and its own number. Views are
 * read through an id-keyed cache that onDestroyView empties, so lookups go to the current view
 * tree. The host context becomes listener only when it implements EmailLoginListener; otherwise
 * listener stays null.
 */
package app.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorredor.faceting.R;

import java.util.LinkedHashMap;

import api.BaseDialogFragment;
import app.dravitia.MultiClickListener;
import app.melvavex.ClickHandler;

public final class EmailLoginFragment extends BaseDialogFragment {

    public EmailLoginListener listener;
    public LinkedHashMap viewCache;

    public EmailLoginFragment() {
        viewCache = new LinkedHashMap<>();
    }

    // Looks a view up once and keeps it by id.
    public final View findCachedView(int id) {
        LinkedHashMap viewCache = this.viewCache;
        // A miss with no view tree yet, or with an id absent from it, returns null and stores
        // nothing; only found views are cached, keyed by the boxed id.
        View view = (View) viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView != null) {
                view = rootView.findViewById(id);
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
    public final void onActivityCreated(Bundle bundle) {
        // This runs after onCreateView, so getView is set. The layout must hold both ids as
        // Buttons, because each result is cast and used without a null check.
        super.onActivityCreated(bundle);
        ((Button) findCachedView(R.id.email_login_login)).setOnClickListener(new MultiClickListener(this, 4));
        ((Button) findCachedView(R.id.email_login_pw_reset)).setOnClickListener(new ClickHandler(this, 3));
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof EmailLoginListener) {
            listener = (EmailLoginListener) context;
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_email_login, viewGroup, false);
    }

    @Override
    public final void clearCache() {
        viewCache.clear();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    public interface EmailLoginListener {

        void onLoginRequested(String email, String password);

        void onPasswordResetRequested();

    }
}

/*
 * Dialog fragment offering sign-in choices. After the activity is created it wires two login rows
 * and two buttons to click handlers, each given this fragment and its own number. Views are read
 * through an id-keyed cache that onDestroyView empties, so a later view tree is looked up afresh.
 * The host context is stored as listener only when it implements SignInListener.
 */
package app.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorredor.faceting.R;

import java.util.LinkedHashMap;

import api.BaseDialogFragment;
import app.billing.ClickDispatcher;
import app.dravitia.MultiClickListener;
import app.melvavex.ClickHandler;
import app.melvavex.DialogClickListener;

public final class SignInFragment extends BaseDialogFragment {

    public SignInFragment.SignInListener listener;
    public LinkedHashMap viewCache;

    public SignInFragment() {
        viewCache = new LinkedHashMap<>();
    }

    @Override
    public final void clearCache() {
        viewCache.clear();
    }

    // Looks a view up once and keeps it by id.
    public final View findCachedView(int id) {
        LinkedHashMap viewCache = this.viewCache;
        // A miss with no view yet, or with an id not in it, returns null without caching; hits
        // skip findViewById.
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
        // This runs after onCreateView, so getView is available. The layout must contain these
        // four ids, two as LinearLayouts and two as Buttons, because each result is cast and used
        // without a check.
        super.onActivityCreated(bundle);
        LinearLayout facebookLogin = (LinearLayout)this.findCachedView(R.id.sign_in_facebook_login);
        facebookLogin.setOnClickListener(new MultiClickListener(this, 6));
        ((LinearLayout)this.findCachedView(R.id.sign_in_apple_login)).setOnClickListener(new ClickHandler(this, 5));
        Button button = (Button)this.findCachedView(R.id.sign_in_email_login);
        button.setOnClickListener(new ClickDispatcher(this, 8));
        button = (Button)this.findCachedView(R.id.sign_in_sign_up_button);
        button.setOnClickListener(new DialogClickListener(this, 4));
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SignInFragment.SignInListener) {
            this.listener = (SignInFragment.SignInListener)context;
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_sign_in, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the references to views of the destroyed tree.
        clearCache();
    }

    public interface SignInListener {
        void onFacebookLoginClicked();
        void onAppleLoginClicked();
        void onEmailLoginClicked();
        void onSignUpClicked();
    }

}

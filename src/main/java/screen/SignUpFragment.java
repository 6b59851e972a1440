/*
 * The host becomes the listener in onAttach only if it implements SignUpListener. Otherwise
 * listener stays null, and the Facebook and Apple buttons do nothing, because each click checks it
 * first. The e-mail button does not use the listener directly: its clicks go through
 * MultiClickListener with this fragment and 7.
 */
package screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.BaseDialogFragment;
import app.dravitia.MultiClickListener;
import com.dorredor.faceting.R;

/**
 * The sign-up choice: a Facebook, an Apple or an e-mail account. An account the server does not
 * know yet goes on to the user-details form.
 */
public final class SignUpFragment extends BaseDialogFragment {
    public SignUpListener listener;

    public interface SignUpListener {
        void signInWithFacebook();

        void onSignInClicked();

        void onEmailLoginClicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SignUpListener) {
            this.listener = (SignUpListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        view.findViewById(R.id.sign_up_facebook).setOnClickListener(v -> {
            if (listener != null) {
                listener.signInWithFacebook();
            }
        });
        // The Apple button reports through onSignInClicked, not through a method named after
        // Apple.
        view.findViewById(R.id.sign_up_apple).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSignInClicked();
            }
        });
        view.findViewById(R.id.sign_up_email).setOnClickListener(new MultiClickListener(this, 7));
        return view;
    }
}

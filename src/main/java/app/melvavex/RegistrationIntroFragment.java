/*
 * A dialog fragment that takes its Listener from the host context at attach and calls
 * openUserInfoAdd from its start button.
 */
package app.melvavex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.BaseDialogFragment;
import com.dorredor.faceting.R;

/**
 * The first registration page, shown while the user has no name yet: its button asks the host to
 * open the user-details form.
 */
public final class RegistrationIntroFragment extends BaseDialogFragment {
    public Listener listener;

    public interface Listener {
        void openUserInfoAdd();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            // Left null when the host does not implement Listener, and the click handler then does
            // nothing.
            this.listener = (Listener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_intro, container, false);
        view.findViewById(R.id.registration_intro_start).setOnClickListener(v -> {
            // Checked at click time, so a click on a fragment whose host is not a listener is
            // ignored rather than throwing.
            if (listener != null) {
                listener.openUserInfoAdd();
            }
        });
        return view;
    }
}

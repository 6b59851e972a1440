/*
 * A dialog fragment that inflates its layout and wires the register button to ClickDispatcher with
 * kind 5. It takes its Listener from the host context when the host implements it.
 */
package app.melvavex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.BaseDialogFragment;
import app.billing.ClickDispatcher;
import com.dorredor.faceting.R;

/**
 * The registration page shown once the user has a name: its button asks the host to open the
 * dating-pool photo registration.
 */
public final class PhotoPickerFragment extends BaseDialogFragment {

    public Listener listener;

    public interface Listener {
        void openPoolRegistration();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener leaves listener null; only the attaching context
        // is checked, not a parent fragment.
        if (context instanceof Listener) {
            this.listener = (Listener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        view.findViewById(R.id.photo_picker_register).setOnClickListener(new ClickDispatcher(this, 5));
        return view;
    }
}

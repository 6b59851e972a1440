/*
 * Builds the dialog whenever the fragment needs one: a plain alert whose only content is a
 * default, indeterminate ProgressBar, with cancelling turned off on the fragment first so back
 * presses and outside taps do not close it.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The loading indicator that AtLastActivity shows while a request is under way: a spinner the user
 * cannot dismiss.
 */
public final class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setView(new ProgressBar(requireContext()))
                .create();
    }
}

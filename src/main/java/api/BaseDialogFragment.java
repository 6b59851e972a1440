/*
 * Fragment base class that gives its subclasses alert dialogs built from strings or string
 * resources, a view cache emptied when the view is destroyed, and a lazily read user sequence id.
 * The showResourceAlert overloads turn resource ids into strings and all end in showAlert, which
 * picks the buttons. A null or empty text leaves its button out, and when both texts are missing a
 * single OK button is shown instead.
 */
package api;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorredor.faceting.R;

import java.util.LinkedHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public class BaseDialogFragment extends Fragment {

    /**
     * Emptied by clearCache from onDestroyView, so no entry outlives the view it was taken from.
     */
    public LinkedHashMap viewCache;
    public final DefaultDialogListener defaultListener;

    /**
     * Read once on first access and then kept; requireActivity throws if the fragment is not
     * attached at that moment, and a missing key gives 0.
     */
    public final Lazy userSeqIdLazy;

    // Reads the signed-in user's sequence id from the preferences
    public final class UserSeqIdProvider extends Lambda implements Function0 {
        UserSeqIdProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return Integer.valueOf(BaseDialogFragment.this.requireActivity().getSharedPreferences("AtLast", 0).getInt("UserSeqId", 0));
        }
    }

    public BaseDialogFragment() {
        this.viewCache = new LinkedHashMap();
        this.userSeqIdLazy = LazyKt.lazy(new UserSeqIdProvider());
        this.defaultListener = DefaultDialogListener.INSTANCE;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    public void clearCache() {
        this.viewCache.clear();
    }

    public final void showAlert(String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(title);
        builder.setMessage(message);
        // Without any button text, a single OK button just dismisses the dialog
        if ((positiveText == null || positiveText.length() == 0) && (negativeText == null || negativeText.length() == 0)) {
            builder.setPositiveButton(R.string.ok, this.defaultListener);
        } else {
            // A missing positive listener falls back to the one that just dismisses, while the
            // negative listener is passed on even when null.
            if (positiveText != null && positiveText.length() != 0) {
                DialogInterface.OnClickListener listener = positiveListener == null ? this.defaultListener : positiveListener;
                builder.setPositiveButton(positiveText, listener);
            }
            if (negativeText != null && negativeText.length() != 0) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
        }
        builder.create().show();
    }

    /**
     * An error alert with the given message and, if given, one button; without it the dialog shows
     * the plain OK button.
     */
    public final void showResourceAlert(int messageResId) {
        showResourceAlert(messageResId, null);
    }

    /**
     * The title is always the error string; with positiveResId null both texts are missing, so
     * showAlert shows the lone OK button.
     */
    public final void showResourceAlert(int messageResId, Integer positiveResId) {
        showResourceAlert(R.string.error, messageResId, positiveResId, null, null, null);
    }

    public final void showResourceAlert(int titleResId, int messageResId, Integer positiveResId, Integer negativeResId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        String title = getString(titleResId);
        String message = getString(messageResId);
        showAlert(title, message, positiveResId != null ? getString(positiveResId.intValue()) : null, negativeResId != null ? getString(negativeResId.intValue()) : null, positiveListener, negativeListener);
    }
}

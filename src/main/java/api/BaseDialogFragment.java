package api;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.Fragment;

import com.dorredor.faceting.R;

import java.util.LinkedHashMap;

/**
 * This is a fragment base with alert helpers. The view cache is emptied whenever the view is
 * destroyed.
 */
public class BaseDialogFragment extends Fragment {

    public static final int DEFAULT_CODE = 0;

    public LinkedHashMap viewCache;
    public final DefaultDialogListener defaultListener;

    public final lc.f_2 userSeqIdLazy;

    // Reads the signed-in user's sequence id from the preferences
    public final class UserSeqIdProvider extends vc.e_2 implements uc.a_2 {
        UserSeqIdProvider() {
            super(0);
        }

        @Override // uc.a_2
        public final Object b() {
            // This yields 0 when no id is stored. requireActivity throws unless the fragment is
            // attached.
            return Integer.valueOf(BaseDialogFragment.this.requireActivity().getSharedPreferences("AtLast", 0).getInt("UserSeqId", 0));
        }
    }

    public BaseDialogFragment() {
        this.viewCache = new LinkedHashMap();
        UserSeqIdProvider userSeqIdProvider = new UserSeqIdProvider();
        this.userSeqIdLazy = new lc.f_2<>(userSeqIdProvider);
        this.defaultListener = DefaultDialogListener.INSTANCE;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Empty strings count as missing button text. A positive button without a listener gets the
     * dismiss-only default, while the negative listener is passed as given and may be null.
     */
    public final void showAlert(String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(requireContext());
        AlertController.b_2 params = builder.a;
        params.d = title;
        params.f = message;
        // Without any button text, a single OK button just dismisses the dialog
        if ((positiveText == null || positiveText.length() == 0) && (negativeText == null || negativeText.length() == 0)) {
            DefaultDialogListener defaultDialogListener = this.defaultListener;
            AlertController.b_2 okParams = builder.a;
            okParams.i = okParams.a.getText(R.string.ok);
            builder.a.j = defaultDialogListener;
        } else {
            if (positiveText != null && positiveText.length() != 0) {
                DialogInterface.OnClickListener listener = positiveListener == null ? this.defaultListener : positiveListener;
                AlertController.b_2 positiveParams = builder.a;
                positiveParams.i = positiveText;
                positiveParams.j = listener;
            }
            if (negativeText != null && negativeText.length() != 0) {
                AlertController.b_2 negativeParams = builder.a;
                negativeParams.g = negativeText;
                negativeParams.h = negativeListener;
            }
        }
        builder.a().show();
    }

    /**
     * Bit 2 of mask drops positiveResId. negativeResId and marker are ignored, so the dialog shows
     * either one positive button or the plain OK button.
     */
    public static void showErrorAlert$default(BaseDialogFragment fragment, int messageResId, Integer positiveResId, Integer negativeResId, int mask, Object marker) {
        fragment.showResourceAlert(R.string.error, messageResId, (mask & 2) != 0 ? null : positiveResId, null, null, null);
    }

    /**
     * Every non-null id must name an existing string resource, or getString throws.
     */
    public final void showResourceAlert(int titleResId, int messageResId, Integer positiveResId, Integer negativeResId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        String title = getString(titleResId);
        String message = getString(messageResId);
        showAlert(title, message, positiveResId != null ? getString(positiveResId.intValue()) : null, negativeResId != null ? getString(negativeResId.intValue()) : null, positiveListener, negativeListener);
    }
}

/*
 * A dialog fragment that only inflates fragment_invisible_mode, with no listeners, arguments or
 * state of its own; its view cache is emptied both by clearCache and when the view is destroyed.
 */
package app.melvavex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

import api.BaseDialogFragment;
import com.dorredor.faceting.R;

public final class InvisibleModeFragment extends BaseDialogFragment {

    public LinkedHashMap viewCache = new LinkedHashMap<>();

    @Override
    public final void clearCache() {
        this.viewCache.clear();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invisible_mode, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.viewCache.clear();
    }
}

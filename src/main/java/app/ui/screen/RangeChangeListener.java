/*
 * Keeps a PoolConfigureFragment's age bounds in step with its range seek bar. Each range change
 * truncates both thumb values to int, stores them in minAge and maxAge, and writes "min - max"
 * into the age text view. It finds that view through the fragment's shared viewCache, adding it
 * there on the first lookup. Touch start and stop are ignored.
 */
package app.ui.screen;

import android.view.View;
import android.widget.TextView;

import com.dorredor.faceting.R;

import java.util.Arrays;
import java.util.LinkedHashMap;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public final class RangeChangeListener implements OnRangeChangedListener {

    public final PoolConfigureFragment fragment;
    public RangeChangeListener(PoolConfigureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
        // The int cast truncates toward zero, so thumbs at 24.9 and 40.2 give "24 - 40".
        fragment.minAge = (int) min;
        fragment.maxAge = (int) max;
        String format = "%d - %d";
        Object[] args = new Object[]{fragment.minAge, fragment.maxAge};
        String result = String.format(format, Arrays.copyOf(args, args.length));
        LinkedHashMap viewCache = fragment.viewCache;
        Integer key = R.id.pool_configure_age_range_text;
        View cachedView = (View) viewCache.get(key);
        if (cachedView == null) {
            View rootView = fragment.getView();
            if (rootView != null) {
                cachedView = rootView.findViewById(R.id.pool_configure_age_range_text);
                if (cachedView != null) {
                    viewCache.put(key, cachedView);
                } else {
                    cachedView = null;
                }
            } else {
                cachedView = null;
            }
        }
        // The fragment's view must exist and contain the age text id at this point, because the
        // cast result is used without a check.
        TextView ageText = (TextView) cachedView;
        ageText.setText(result);
    }

    @Override
    public final void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {}

    @Override
    public final void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {}
}

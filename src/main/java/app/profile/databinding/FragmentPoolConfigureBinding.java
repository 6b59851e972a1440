/*
 * Holds the pool-settings views and the root as final fields. The constructor only stores views
 * the caller has already found, and getRoot returns the root LinearLayout.
 */
package app.profile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.jaygoo.widget.RangeSeekBar;

/** View binding of fragment_pool_configure, as the view-binding build step would generate it. */
public final class FragmentPoolConfigureBinding implements ViewBinding {
    /**
     * Private and reached only through getRoot, which narrows ViewBinding's View return type to
     * LinearLayout.
     */
    private final LinearLayout rootView;
    public final RangeSeekBar poolConfigureAgeRange;
    public final TextView poolConfigureAgeRangeText;
    public final Button poolConfigureDistance;
    public final Button poolConfigureDone;
    public final Spinner poolConfigureGender;
    public final Button poolConfigureMatchRate;

    /**
     * The three Button parameters share a type, so passing them in the wrong order compiles but
     * mixes up distance, done and match rate.
     */
    public FragmentPoolConfigureBinding(LinearLayout rootView, RangeSeekBar poolConfigureAgeRange, TextView poolConfigureAgeRangeText,
            Button poolConfigureDistance, Button poolConfigureDone, Spinner poolConfigureGender, Button poolConfigureMatchRate) {
        this.rootView = rootView;
        this.poolConfigureAgeRange = poolConfigureAgeRange;
        this.poolConfigureAgeRangeText = poolConfigureAgeRangeText;
        this.poolConfigureDistance = poolConfigureDistance;
        this.poolConfigureDone = poolConfigureDone;
        this.poolConfigureGender = poolConfigureGender;
        this.poolConfigureMatchRate = poolConfigureMatchRate;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}

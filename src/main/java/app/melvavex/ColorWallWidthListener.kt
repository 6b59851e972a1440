/*
 * On each animation frame, sets the color wall's width to the animator's current value and asks
 * for a new layout.
 */
package app.melvavex

import android.animation.ValueAnimator
import android.widget.RelativeLayout
import com.dorredor.faceting.R

class ColorWallWidthListener(val fragment: DraviTiaFragment) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // The animator must produce Int values, or this cast throws. requireView throws if the
        // view is gone.
        fragment.requireView().findViewById<RelativeLayout>(R.id.dating_pool_color_wall).layoutParams.width = valueAnimator.animatedValue as Int
        // Changing layoutParams.width in place does not lay the view out again; requestLayout
        // makes the new width take effect.
        fragment.requireView().findViewById<RelativeLayout>(R.id.dating_pool_color_wall).requestLayout()
    }
}

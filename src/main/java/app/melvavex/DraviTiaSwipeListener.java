/*
 * Moves DraviTiaFragment's front card with the finger. On ACTION_DOWN it records the start point
 * and prepares the fragment's VelocityTracker. On each move it picks Nice or Pass from the drag
 * direction, recolours and resizes the colour wall, moves the card and fades the info panel. On
 * release or cancel it either finishes the swipe or springs the card back. All state lives in the
 * fragment's public fields, so the down event must precede the moves and the release; while
 * swiping is disabled, touches are consumed but ignored.
 */
package app.melvavex;

import androidx.core.content.ContextCompat;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorredor.faceting.R;

import api.MatchReaction;
import app.callback.UiTaskRunnable;

import java.util.Objects;

public final class DraviTiaSwipeListener implements View.OnTouchListener {
    public final DraviTiaFragment fragment;

    public DraviTiaSwipeListener(DraviTiaFragment draviTiaFragment) {
        this.fragment = draviTiaFragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        DraviTiaFragment fragment = this.fragment;
        // The reaction assumed unless a move finds a leftward drag; the release branch compares
        // swipeState against this Nice.
        MatchReaction matchReaction = MatchReaction.Nice;
        if (fragment.swipeEnabled) {
            // Actions 0, 1, 2 and 3 are ACTION_DOWN, ACTION_UP, ACTION_MOVE and ACTION_CANCEL.
            int action = motionEvent.getAction();
            if (action != 0) {
                if (action != 1) {
                    if (action == 2) {
                        // Positive when the finger is left of where it went down: a start at 800
                        // and a current x of 500 give 300.
                        float rawX = fragment.touchStartRawX - motionEvent.getRawX();
                        // Dragging to the left means passing on the profile
                        if (!(rawX < 0.0f)) {
                            matchReaction = MatchReaction.Pass;
                        }
                        // The wall is restyled only when the reaction changes, not on every move.
                        if (fragment.swipeState != matchReaction) {
                            fragment.swipeState = matchReaction;
                            int ordinal = matchReaction.ordinal();
                            // Ordinal 1 gets the like colour with the wall at the parent's start;
                            // ordinal 2 gets the pass colour at its end. Any other ordinal leaves
                            // the wall as it was.
                            if (ordinal == 1) {
                                View colorWallView = fragment.findViewCached(R.id.dating_pool_color_wall);
                                ((RelativeLayout) colorWallView).setBackgroundColor(ContextCompat.getColor(fragment.requireActivity(), R.color.like));
                                View colorWallSymbolView = fragment.findViewCached(R.id.dating_pool_color_wall_symbol);
                                ((ImageView) colorWallSymbolView).setImageResource(R.drawable.ic_color_wall_like);
                                // The params are edited in place and then set again, so the new
                                // rule takes effect.
                                ViewGroup.LayoutParams layoutParams = ((RelativeLayout) colorWallView).getLayoutParams();
                                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                                    relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                }
                                ((RelativeLayout) colorWallView).setLayoutParams(layoutParams);
                            } else if (ordinal == 2) {
                                View colorWallView = fragment.findViewCached(R.id.dating_pool_color_wall);
                                ((RelativeLayout) colorWallView).setBackgroundColor(ContextCompat.getColor(fragment.requireActivity(), R.color.unlike));
                                View colorWallSymbolView = fragment.findViewCached(R.id.dating_pool_color_wall_symbol);
                                ((ImageView) colorWallSymbolView).setImageResource(R.drawable.ic_color_wall_pass);
                                ViewGroup.LayoutParams layoutParams = ((RelativeLayout) colorWallView).getLayoutParams();
                                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                    relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                                }
                                ((RelativeLayout) colorWallView).setLayoutParams(layoutParams);
                            }
                        }
                        // For a pass, the wall width is the leftward distance plus 1; otherwise it
                        // is the card's new x, |rawX + touchOffsetX| + 1. With the card at x 0 and
                        // a drag from 200 to 500, touchOffsetX is -200 and the width is 301.
                        if (rawX >= 0.0f) {
                            View colorWallView = fragment.findViewCached(R.id.dating_pool_color_wall);
                            ((RelativeLayout) colorWallView).getLayoutParams().width = ((int) (fragment.touchStartRawX - motionEvent.getRawX())) + 1;
                        } else {
                            View colorWallView = fragment.findViewCached(R.id.dating_pool_color_wall);
                            ((RelativeLayout) colorWallView).getLayoutParams().width = ((int) Math.abs(motionEvent.getRawX() + fragment.touchOffsetX)) + 1;
                        }
                        // The width was changed in place on the params, so requestLayout is needed
                        // for it to take effect.
                        View colorWallView = fragment.findViewCached(R.id.dating_pool_color_wall);
                        ((RelativeLayout) colorWallView).requestLayout();
                        // Zero duration places the card under the finger at once.
                        view.animate().x(motionEvent.getRawX() + fragment.touchOffsetX).setDuration(0L).start();
                        // Info alpha falls linearly with distance: on a 1080 px card, a 270 px
                        // drag gives (1080 - 270) / 1080 = 0.75.
                        View infoView = fragment.findViewCached(R.id.dating_pool_info);
                        ((RelativeLayout) infoView).animate().alpha((view.getWidth() - Math.abs(rawX)) / view.getWidth()).setDuration(0L).start();
                        VelocityTracker velocityTracker = fragment.velocityTracker;
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(motionEvent);
                        }
                        VelocityTracker velocityTracker2 = fragment.velocityTracker;
                        if (velocityTracker2 != null) {
                            // Velocity is in pixels per second and is computed only here on moves,
                            // so the release reads the last value computed.
                            velocityTracker2.computeCurrentVelocity(1000);
                        }
                        return true;
                    }
                    // Other actions return false; ACTION_UP and ACTION_CANCEL both fall through to
                    // the release code.
                    if (action != 3) {
                        return false;
                    }
                }
                Point point = new Point();
                fragment.requireActivity().getWindowManager().getDefaultDisplay().getSize(point);
                int displayWidth = point.x;
                // dragDistance is positive to the left, and the test uses its absolute value, so
                // either direction counts. With a 1080 px display and card, a fling of at least
                // 1400 px/s needs 270 px (1080 / 4), and any drag of 270 px (2160 / 8) completes
                // regardless of speed.
                float dragDistance = fragment.touchStartRawX - motionEvent.getRawX();
                VelocityTracker velocityTracker3 = fragment.velocityTracker;
                // Requires that ACTION_DOWN obtained the tracker earlier in this gesture.
                Objects.requireNonNull(velocityTracker3);
                // A fast fling over a quarter of the screen, or a long enough drag, completes the swipe
                if ((Math.abs(velocityTracker3.getXVelocity()) >= 1400.0f && Math.abs(dragDistance) >= displayWidth / 4) || Math.abs(fragment.touchStartRawX - motionEvent.getRawX()) >= ((view.getWidth() * 2) / fragment.swipeDivisor)) {
                    // A Nice state slides the card off to the right; any other state slides it off
                    // to the left.
                    if (fragment.swipeState == matchReaction) {
                        view.animate().x(view.getWidth()).setDuration(fragment.animationDuration).setInterpolator(new DecelerateInterpolator()).start();
                        ValueAnimator wallAnimator = ValueAnimator.ofInt((int) motionEvent.getRawX(), view.getWidth());
                        wallAnimator.setDuration(fragment.animationDuration);
                        wallAnimator.setInterpolator(new DecelerateInterpolator());
                        wallAnimator.addUpdateListener(new ColorWallWidthListener(fragment));
                        wallAnimator.start();
                    } else {
                        view.animate().x(-(float) view.getWidth()).setDuration(fragment.animationDuration).setInterpolator(new DecelerateInterpolator()).start();
                        // The wall animates from the card width minus the finger's raw x up to the
                        // full card width.
                        ValueAnimator wallAnimator = ValueAnimator.ofInt(view.getWidth() - ((int) motionEvent.getRawX()), view.getWidth());
                        wallAnimator.setDuration(fragment.animationDuration);
                        wallAnimator.setInterpolator(new DecelerateInterpolator());
                        wallAnimator.addUpdateListener(new ColorWallWidthListener(fragment));
                        wallAnimator.start();
                    }
                    View infoView = fragment.findViewCached(R.id.dating_pool_info);
                    ((RelativeLayout) infoView).animate().alpha(0.0f).setDuration(fragment.animationDuration).setInterpolator(new DecelerateInterpolator()).start();
                    // The wall fades over ten times the animation duration, 1000 ms, and then runs
                    // UiTaskRunnable with 3.
                    View colorWallView = fragment.findViewCached(R.id.dating_pool_color_wall);
                    ((RelativeLayout) colorWallView).animate().alpha(0.0f).setDuration(fragment.animationDuration * 10).setInterpolator(new AccelerateInterpolator()).withEndAction(new UiTaskRunnable(fragment, 3)).start();
                } else {
                    // A short drag springs the card back to x 0 and restores the info panel.
                    view.animate().x(0.0f).setDuration(fragment.animationDuration).setInterpolator(new DecelerateInterpolator()).start();
                    View infoView = fragment.findViewCached(R.id.dating_pool_info);
                    ((RelativeLayout) infoView).animate().alpha(1.0f).setDuration(fragment.animationDuration).setInterpolator(new DecelerateInterpolator()).start();
                }
                // The tracker is recycled and the field nulled at the end of each gesture, so the
                // next ACTION_DOWN obtains a fresh one.
                VelocityTracker velocityTracker4 = fragment.velocityTracker;
                if (velocityTracker4 != null) {
                    velocityTracker4.recycle();
                }
                fragment.velocityTracker = null;
            } else {
                // Later moves place the card at rawX + touchOffsetX, which keeps the grabbed point
                // under the finger.
                fragment.touchOffsetX = view.getX() - motionEvent.getRawX();
                fragment.touchStartRawX = motionEvent.getRawX();
                VelocityTracker velocityTracker5 = fragment.velocityTracker;
                // A leftover tracker is cleared and reused; otherwise a new one is obtained.
                if (velocityTracker5 == null) {
                    fragment.velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker5.clear();
                }
                VelocityTracker velocityTracker6 = fragment.velocityTracker;
                if (velocityTracker6 != null) {
                    velocityTracker6.addMovement(motionEvent);
                }
            }
        }
        // Reached after a down or a release and whenever swiping is disabled, so those touches are
        // consumed.
        return true;
    }
}

package app.melvavex;

import api.MatchReaction;

/**
 * Runs when the like animation's wall fade ends.
 */
public final class SwipeFinishTask implements Runnable {
    public final DraviTiaFragment fragment;
    public final boolean isLike;

    public SwipeFinishTask(DraviTiaFragment draviTiaFragment, boolean z) {
        this.fragment = draviTiaFragment;
        this.isLike = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DraviTiaFragment fragment = this.fragment;
        boolean z = this.isLike;
        // Nice is set first so advanceProfile reports Nice when z is false.
        fragment.swipeState = MatchReaction.Nice;
        fragment.advanceProfile(z);
    }
}

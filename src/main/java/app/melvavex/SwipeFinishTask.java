/*
 * A Runnable that animateLike sets as the end action of the colour wall fade; it marks the gesture
 * as a like and moves the deck on through advanceProfile.
 */
package app.melvavex;

import api.MatchReaction;

public final class SwipeFinishTask implements Runnable {
    public final DraviTiaFragment fragment;
    /**
     * Forwarded to advanceProfile; when true, the reaction is not reported to the host again.
     */
    public final boolean alreadyReported;

    public SwipeFinishTask(DraviTiaFragment draviTiaFragment, boolean alreadyReported) {
        this.fragment = draviTiaFragment;
        this.alreadyReported = alreadyReported;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DraviTiaFragment fragment = this.fragment;
        boolean alreadyReported = this.alreadyReported;
        // Nice is set first so advanceProfile reports Nice when alreadyReported is false.
        fragment.swipeState = MatchReaction.Nice;
        fragment.advanceProfile(alreadyReported);
    }
}

/* Stand-in, under the name the merged library code uses, for the holder that hands saved state on to its delegate (a library piece merged into this app; not served here). */
package state;

import activity.ActivityCallbacks;

public class StateHolder {
    public final ActivityCallbacks delegate;

    public StateHolder(ActivityCallbacks delegate) {
        this.delegate = delegate;
    }
}

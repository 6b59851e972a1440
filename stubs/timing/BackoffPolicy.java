/* Stand-in for datatransport's Clock, under the name the merged library code uses (not served here). */
package timing;

import com.google.android.datatransport.runtime.time.Clock;

public interface BackoffPolicy extends Clock {
}

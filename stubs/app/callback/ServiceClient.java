/* Stand-in for datatransport's WorkScheduler, under the name the merged library code uses (not served here). */
package app.callback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

public interface ServiceClient extends WorkScheduler {
}

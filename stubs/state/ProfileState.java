/* Stand-in for datatransport's ClientMetrics, under the name the merged library code's registry uses (not served here). */
package state;

import java.util.Map;

public class ProfileState extends sessions.ProfileState {
    public ProfileState(Map<String, Long> droppedEvents) {
        super(droppedEvents);
    }
}

/* Stand-in for datatransport's ClientMetrics, under the name the merged library code uses (not served here): the dropped-event counts that are reported. */
package sessions;

import java.util.Map;

public class ProfileState {
    public final Map<String, Long> droppedEvents;

    public ProfileState(Map<String, Long> droppedEvents) {
        this.droppedEvents = droppedEvents;
    }
}

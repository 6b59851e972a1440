/* Stand-in for datatransport's LogEventDropped record, under the name the merged library code uses (not served here): how many events of a source were dropped. */
package state;

public class ProfileEvent {
    public final String logSource;
    public final long count;

    public ProfileEvent(String logSource, long count) {
        this.logSource = logSource;
        this.count = count;
    }
}

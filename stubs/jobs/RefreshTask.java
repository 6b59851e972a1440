/* Stand-in, under the name the merged library code uses, for a piece of background work that refreshes state (a library piece merged into this app; not served here). */
package jobs;

public interface RefreshTask {
    void refresh();
}

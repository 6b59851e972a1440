/* Stand-in for datatransport's Priority, under the name the merged library code uses (not served here). */
package transportapi;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}

/* Stand-in for datatransport's BackendRegistry, under the name the merged library code uses (not served here). */
package storage;

public interface Store {
}

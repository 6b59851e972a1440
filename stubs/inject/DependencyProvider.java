/* Stand-in for javax.inject.Provider, under the name the merged datatransport code uses. */
package inject;

public interface DependencyProvider<T> {
    T get();
}

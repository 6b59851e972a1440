/* Stand-in for datatransport's Transformer to bytes, under the name the merged library code uses (not served here). */
package transportapi;

public interface ByteSerializer {
    Object apply(Object value);
}

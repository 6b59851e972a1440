/* Stand-in for datatransport's TransportContext, under the name the merged library code uses (not served here). */
package transport;

import com.google.android.datatransport.runtime.TransportContext;

public abstract class DeliveryContext extends TransportContext {
}

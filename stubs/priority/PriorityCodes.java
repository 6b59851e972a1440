/* Stand-in for datatransport's PriorityMapping, under the second name the merged library code uses (not served here). */
package priority;

public final class PriorityCodes extends PriorityMapper {
}

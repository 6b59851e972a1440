/* Stand-in, under the name the merged library code uses, for the value a finished background task hands on (a Firebase/GMS piece merged into this app; not served here). */
package results;

public class TaskResult {
}

/* Stand-in, under the name the merged library code uses, for a task's failure listener (a Firebase/GMS piece merged into this app; not served here). */
package completion;

public interface FailureListener {
    void onFailure(Exception exception);
}

/* Stand-in, under the name the merged library code uses, for a task completion source (a Firebase/GMS piece merged into this app; not served here): it keeps the first outcome it is given. */
package tasks;

import results.TaskResult;

public class Callback {
    public TaskResult result;
    public Exception exception;
    public boolean complete;

    public synchronized void onSuccess(TaskResult taskResult) {
        if (!complete) {
            complete = true;
            result = taskResult;
        }
    }

    public synchronized void onFailure(Exception failure) {
        if (!complete) {
            complete = true;
            exception = failure;
        }
    }
}

/*
 * Relays the outcome of one Task into completionSource: then copies its result or its i() value
 * across, and onCanceled calls t() on the source's a field.
 */
package location;

import android.location.Location;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationContinuation implements Continuation, OnCanceledListener {
    public final TaskCompletionSource completionSource;

    @Override
    public final void onCanceled() {
        this.completionSource.a.t();
    }

    public LocationContinuation(TaskCompletionSource taskCompletionSource) {
        this.completionSource = taskCompletionSource;
    }

    // Passes the location or the failure of the finished task on to the completion source.
    @Override
    public final Object then(Task task) {
        TaskCompletionSource taskCompletionSource = this.completionSource;
        // When n() is true the result must be a Location or the cast throws; when n() is false and
        // i() is null nothing is set, yet a is still returned.
        if (task.n()) {
            taskCompletionSource.d((Location) task.j());
        }
        else if (task.i() != null) {
            taskCompletionSource.a(task.i());
        }
        return taskCompletionSource.a;
    }
}

/*
 * Base for queue-style subscriptions that are also atomic integers; offer is final and always
 * throws UnsupportedOperationException, so no subclass can accept values pushed into it.
 */
package app.reactive;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.internal.fuseable.QueueSubscription;

public abstract class AbstractSubscriber<T> extends AtomicInteger implements QueueSubscription<T> {

  private static final long serialVersionUID = -6671519529404341862L;

  /**
   * {@inheritDoc}
   *
   * <p>
   * The implementation signals a {@link UnsupportedOperationException}.
   */
  @Override public final boolean offer(T value) {
    throw new UnsupportedOperationException("Should not be called!");
  }
}

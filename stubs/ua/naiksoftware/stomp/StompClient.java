/*
 * Stand-in for the STOMP client library (not served): a STOMP client over a connection provider.
 * Its lifecycle events are published to the subject below.
 */
package ua.naiksoftware.stomp;

import io.reactivex.rxjava3.subjects.PublishSubject;

import ua.naiksoftware.stomp.dto.LifecycleEvent;

public class StompClient {
    public final PublishSubject<LifecycleEvent> lifecyclePublishSubject = PublishSubject.create();
}

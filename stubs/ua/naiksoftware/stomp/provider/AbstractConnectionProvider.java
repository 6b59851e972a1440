/*
 * Stand-in for the STOMP client library (not served): a web socket's life and its text frames as
 * two streams; the STOMP client subscribes to them.
 */
package ua.naiksoftware.stomp.provider;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import ua.naiksoftware.stomp.ConnectionProvider;
import ua.naiksoftware.stomp.dto.LifecycleEvent;

public abstract class AbstractConnectionProvider implements ConnectionProvider {
    public final PublishSubject<LifecycleEvent> lifecycleStream = PublishSubject.create();
    /**
     * These streams are public fields here, while the library exposes them through messages() and
     * lifecycle(), and subscribing to messages() is what opens its socket.
     */
    public final PublishSubject<String> messagesStream = PublishSubject.create();

    /** Opens the socket; its events then arrive on the two streams. */
    public abstract void createWebSocketConnection();

    protected abstract void rawSend(String stompMessage);

    protected abstract boolean isOpen();

    protected abstract void rawDisconnect();

    @Override
    public Completable send(String stompMessage) {
        return Completable.fromAction(() -> {
            if (!isOpen()) {
                throw new IllegalStateException("Not connected");
            }
            rawSend(stompMessage);
        });
    }

    @Override
    public Completable disconnect() {
        return Completable.fromAction(this::rawDisconnect);
    }
}

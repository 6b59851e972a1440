/*
 * Stand-in for the STOMP client library (not served): a STOMP client over a connection provider.
 * Connecting is the app's own inlined code (ChattingActivity.onResume); this class holds the
 * streams and state it works on, sends frames once connected, and subscribes to topics.
 */
package ua.naiksoftware.stomp;

import app.callback.MultiCallback;
import app.callback.PairedCallback;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

/**
 * Sends STOMP frames through the connection provider, each held back until connectionStream emits
 * true, and keeps one shared stream per topic path in streamMap, with that path's subscription id
 * in topics. disconnect() stops the heart-beats, disposes both stored subscriptions, ignores any
 * error from the provider's disconnect and pushes false to connectionStream.
 */
public class StompClient {
    public final ConnectionProvider connectionProvider;
    /** Subscription id by topic path. */
    public final ConcurrentHashMap<String, String> topics = new ConcurrentHashMap<>();
    public final Map<String, Flowable<StompMessage>> streamMap = new ConcurrentHashMap<>();
    public final PublishSubject<LifecycleEvent> lifecyclePublishSubject = PublishSubject.create();
    public final HeartBeatTask heartBeatTask;
    public Disposable lifecycleDisposable;
    public Disposable messagesDisposable;
    private final PublishSubject<StompMessage> messageStream = PublishSubject.create();
    public final BehaviorSubject<Boolean> connectionStream = BehaviorSubject.createDefault(false);

    public StompClient(ConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
        this.heartBeatTask = new HeartBeatTask(this, () ->
                lifecyclePublishSubject.onNext(new LifecycleEvent(LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT)));
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecyclePublishSubject.toFlowable(BackpressureStrategy.BUFFER);
    }

    public PublishSubject<StompMessage> getMessageStream() {
        return messageStream;
    }

    public BehaviorSubject<Boolean> getConnectionStream() {
        return connectionStream;
    }

    public boolean isConnected() {
        return Boolean.TRUE.equals(connectionStream.getValue());
    }

    public Completable send(String destination, String data) {
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("destination", destination));
        return send(new StompMessage("SEND", headers, data));
    }

    /** Sent once the client is connected. */
    public Completable send(StompMessage stompMessage) {
        Completable connected = connectionStream.filter(isConnected -> isConnected).firstElement().ignoreElement();
        return connectionProvider.send(stompMessage.compile()).startWith(connected);
    }

    /** Messages sent to the path; the first subscriber subscribes on the server, the last unsubscribes. */
    public Flowable<StompMessage> topic(String destinationPath) {
        return streamMap.computeIfAbsent(destinationPath, path -> {
            String id = UUID.randomUUID().toString();
            topics.put(path, id);
            List<StompHeader> headers = new ArrayList<>();
            headers.add(new StompHeader("id", id));
            headers.add(new StompHeader("destination", path));
            headers.add(new StompHeader("ack", "auto"));
            return send(new StompMessage("SUBSCRIBE", headers, null))
                    .andThen(messageStream.filter(new MultiCallback(this, path, 0)).toFlowable(BackpressureStrategy.BUFFER))
                    .doFinally(new PairedCallback(this, path, 0))
                    .share();
        });
    }

    public void disconnect() {
        heartBeatTask.shutdown();
        if (lifecycleDisposable != null) {
            lifecycleDisposable.dispose();
        }
        if (messagesDisposable != null) {
            messagesDisposable.dispose();
        }
        connectionProvider.disconnect().onErrorComplete().subscribe();
        connectionStream.onNext(false);
    }
}

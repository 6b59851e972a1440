/* Stand-in for the STOMP client library (not served): the socket a STOMP client talks over. */
package ua.naiksoftware.stomp;

import io.reactivex.rxjava3.core.Completable;

/**
 * Declares only send and disconnect, while the library's interface also has messages() and
 * lifecycle() streams.
 */
public interface ConnectionProvider {
    Completable send(String stompMessage);

    Completable disconnect();
}

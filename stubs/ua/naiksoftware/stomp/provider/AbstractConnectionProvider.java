/* Stand-in for the STOMP client library (not served): the web socket under a STOMP client. */
package ua.naiksoftware.stomp.provider;

public abstract class AbstractConnectionProvider {
    public abstract void createWebSocketConnection();
}

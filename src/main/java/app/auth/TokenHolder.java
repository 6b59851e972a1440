package app.auth;

import c7.l_2;

/**
 * A holder of a token.
 */
public interface TokenHolder {

    /**
     * @return the current token.
     */
    String getToken();

    /**
     * @return the token, delivered asynchronously.
     */
    l_2<String> fetchToken();

    /**
     * Refreshes the token.
     */
    void refresh();
}

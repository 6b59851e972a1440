package app.auth;

import com.google.android.gms.tasks.Task;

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
    Task<String> fetchToken();

    /**
     * Refreshes the token.
     */
    void refresh();
}

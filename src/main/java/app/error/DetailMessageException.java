package app.error;

import com.google.android.gms.common.internal.Preconditions;

/**
 * An exception that carries a detail message.
 */
public class DetailMessageException extends Exception {

    /**
     * Leaves the detail message null, unlike the other constructor, which takes a message.
     */
    @Deprecated
    public DetailMessageException() {
    }

    /**
     * Construct with a detail message, which must not be empty.
     *
     * @param detailMessage the detail message.
     */
    public DetailMessageException(final String detailMessage) {
        super(detailMessage);
        Preconditions.checkNotEmpty(detailMessage, "Detail message must not be empty");
    }
}

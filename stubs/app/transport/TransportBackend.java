/* Stand-in for datatransport CCT's transport backend, under the name the merged library code uses (not served here): the request and response of one upload. */
package app.transport;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;

import com.google.firebase.encoders.EncodingException;

public class TransportBackend {
    /** Writes a request body. */
    public interface Encoder {
        void write(Object body, Writer writer) throws EncodingException, IOException;
    }

    public static final class BackendRequest {
        public final URL url;
        public final Object body;
        public final String apiKey;

        public BackendRequest(URL url, Object body, String apiKey) {
            this.url = url;
            this.body = body;
            this.apiKey = apiKey;
        }
    }

    public static final class BackendResponse {
        public final int code;
        public final URL redirectUrl;
        public final long nextRequestMillis;

        public BackendResponse(int code, URL redirectUrl, long nextRequestMillis) {
            this.code = code;
            this.redirectUrl = redirectUrl;
            this.nextRequestMillis = nextRequestMillis;
        }
    }

    public final Encoder encoder;
    public final int readTimeout;

    public TransportBackend(Encoder encoder, int readTimeout) {
        this.encoder = encoder;
        this.readTimeout = readTimeout;
    }
}

/* Stand-in for Google datatransport CCT's transport backend (merged into this app by its minifier; not served here): the request and response of one upload. */
package com.google.android.datatransport.cct;

import com.google.firebase.encoders.DataEncoder;

import java.net.URL;

/**
 * Only holds its encoder and timeout; the library's class implements TransportBackend and sends
 * batches over HTTP.
 */
public class CctTransportBackend {
    public static final class HttpRequest {
        public final URL url;
        public final Object requestBody;
        public final String apiKey;

        public HttpRequest(URL url, Object requestBody, String apiKey) {
            this.url = url;
            this.requestBody = requestBody;
            this.apiKey = apiKey;
        }
    }

    public static final class HttpResponse {
        public final int code;
        public final URL redirectUrl;
        public final long nextRequestMillis;

        public HttpResponse(int code, URL redirectUrl, long nextRequestMillis) {
            this.code = code;
            this.redirectUrl = redirectUrl;
            this.nextRequestMillis = nextRequestMillis;
        }
    }

    public final DataEncoder dataEncoder;
    public final int readTimeout;

    public CctTransportBackend(DataEncoder dataEncoder, int readTimeout) {
        this.dataEncoder = dataEncoder;
        this.readTimeout = readTimeout;
    }
}

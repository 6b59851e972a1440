/* Stand-in for Google datatransport's generated encoders of the metrics report (merged into this app by its minifier; not served here): the fields each class adds. */
package com.google.android.datatransport.runtime;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

import app.callbacks.ProtoEncoderDoNotUse;

public final class AutoProtoEncoderDoNotUseEncoder {
    public static final class ProtoEncoderDoNotUseEncoder implements ObjectEncoder<ProtoEncoderDoNotUse> {
        public static final ProtoEncoderDoNotUseEncoder INSTANCE = new ProtoEncoderDoNotUseEncoder();

        @Override
        public void encode(ProtoEncoderDoNotUse value, ObjectEncoderContext context) throws IOException {
            context.add("clientMetrics", value.getClientMetrics());
        }
    }

    public static final class ClientMetricsEncoder implements ObjectEncoder<ClientMetrics> {
        public static final ClientMetricsEncoder INSTANCE = new ClientMetricsEncoder();

        @Override
        public void encode(ClientMetrics value, ObjectEncoderContext context) throws IOException {
            // Writes only the source list; the library's encoder also writes the window, global
            // metrics and app namespace.
            context.add("logSourceMetrics", value.getLogSourceMetricsList());
        }
    }

    /** A source's drops are written as reason and count pairs after its name. */
    public static final class LogSourceMetricsEncoder implements ObjectEncoder<LogSourceMetrics> {
        public static final LogSourceMetricsEncoder INSTANCE = new LogSourceMetricsEncoder();

        @Override
        public void encode(LogSourceMetrics value, ObjectEncoderContext context) throws IOException {
            context.add("logSource", value.getLogSource());
            for (LogEventDropped dropped : value.getLogEventDroppedList()) {
                // The library nests each drop as its own message; here the pair repeats flat.
                context.add("reason", dropped.getReason()).add("eventsDroppedCount", dropped.getEventsDroppedCount());
            }
        }
    }
}

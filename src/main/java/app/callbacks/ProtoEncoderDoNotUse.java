/*
 * Builds one ProtobufEncoder during static initialization and exposes it as ENCODER, so every
 * caller shares that single encoder. Subclasses supply their ClientMetrics through the abstract
 * getter.
 */
package app.callbacks;

import com.google.firebase.encoders.proto.ProtobufEncoder;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.AutoProtoEncoderDoNotUseEncoder.ClientMetricsEncoder;
import com.google.android.datatransport.runtime.AutoProtoEncoderDoNotUseEncoder.LogSourceMetricsEncoder;
import com.google.android.datatransport.runtime.AutoProtoEncoderDoNotUseEncoder.ProtoEncoderDoNotUseEncoder;

/**
 * Three classes map to one shared INSTANCE handler each; the map is built once, when this class
 * first loads.
 */
public abstract class ProtoEncoderDoNotUse {
    // Handlers keyed by the class they are registered for, built once.
    public static final ProtobufEncoder ENCODER;

    public abstract ClientMetrics getClientMetrics();

    static {
        // All registrations happen on this builder before build, because ENCODER is final and
        // takes the built result once.
        final ProtobufEncoder.Builder builder = new ProtobufEncoder.Builder();
        builder.registerEncoder(ProtoEncoderDoNotUse.class, ProtoEncoderDoNotUseEncoder.INSTANCE);
        builder.registerEncoder(ClientMetrics.class, ClientMetricsEncoder.INSTANCE);
        builder.registerEncoder(LogSourceMetrics.class, LogSourceMetricsEncoder.INSTANCE);
        // ENCODER is assigned only here, after the three registrations.
        ENCODER = builder.build();
    }
}

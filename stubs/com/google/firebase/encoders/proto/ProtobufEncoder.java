/* Stand-in for Firebase encoders' ProtobufEncoder (not served here): writes an object with the encoder registered for its class, its fields in a plain text form (name=value;, a nested object in braces, a list as its items). */
package com.google.firebase.encoders.proto;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ProtobufEncoder {
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;

    ProtobufEncoder(Map<Class<?>, ObjectEncoder<?>> objectEncoders) {
        this.objectEncoders = new HashMap<>(objectEncoders);
    }

    public void encode(Object value, OutputStream out) throws IOException {
        encoderFor(value).encode(value, new Context(out));
    }

    @SuppressWarnings("unchecked")
    private ObjectEncoder<Object> encoderFor(Object value) {
        for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
            ObjectEncoder<?> encoder = objectEncoders.get(type);
            if (encoder != null) {
                return (ObjectEncoder<Object>) encoder;
            }
        }
        throw new EncodingException("No encoder for " + value.getClass());
    }

    private final class Context implements ObjectEncoderContext {
        private final OutputStream out;

        Context(OutputStream out) {
            this.out = out;
        }

        @Override
        public ObjectEncoderContext add(String name, Object obj) throws IOException {
            if (obj instanceof Iterable) {
                for (Object item : (Iterable<?>) obj) {
                    add(name, item);
                }
            } else if (obj instanceof CharSequence || obj instanceof Number || obj instanceof Boolean || obj instanceof Enum) {
                // Writes readable text, unlike the real ProtobufEncoder, which writes the binary
                // protocol buffer wire format keyed by each field's number.
                write(name + "=" + obj + ";");
            } else if (obj != null) {
                write(name + "{");
                encoderFor(obj).encode(obj, this);
                write("}");
            }
            return this;
        }

        private void write(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final class Builder {
        private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();

        public <U> Builder registerEncoder(Class<U> type, ObjectEncoder<? super U> encoder) {
            objectEncoders.put(type, encoder);
            return this;
        }

        public ProtobufEncoder build() {
            return new ProtobufEncoder(objectEncoders);
        }
    }
}

/* Stand-in for the face-detection library (Google Mobile Vision, merged into this app by its minifier; not served here): a frame's metadata, its size and identity. */
package com.google.android.gms.vision;

public final class Frame {
    public static final class Metadata {
        public int width;
        public int height;
        public int rotation;
        public int id;
        public long timestampMillis;
    }
}

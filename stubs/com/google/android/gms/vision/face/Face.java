/* Stand-in for the face-detection library (Google Mobile Vision, merged into this app by its minifier; not served here): one face found in a frame, with its box in pixels. */
package com.google.android.gms.vision.face;

public final class Face {
    public final int trackingId;
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public Face(int trackingId, int left, int top, int width, int height) {
        this.trackingId = trackingId;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}

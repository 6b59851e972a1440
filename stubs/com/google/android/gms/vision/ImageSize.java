/* Stand-in for the face-detection library (Google Mobile Vision, merged into this app by its minifier; not served here): an image's size in pixels. */
package com.google.android.gms.vision;

public final class ImageSize {
    public int width;
    public int height;
}

/* Stand-in for the face-detection library (Google Mobile Vision, merged into this app by its minifier; not served here): the size and identity of one frame. */
package visiondata;

public final class FrameMetadata {
    public int width;
    public int height;
    public int rotation;
    public int id;
    public long timestampMillis;
}

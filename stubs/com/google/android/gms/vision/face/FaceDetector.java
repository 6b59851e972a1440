/* Stand-in for the face-detection library (Google Mobile Vision, merged into this app by its minifier; not served here): a detector over the native one; it cannot be used after release(). */
package com.google.android.gms.vision.face;

import com.google.android.gms.vision.TrackingIdMapper;
import com.google.android.gms.vision.face.internal.client.NativeFaceDetector;

public final class FaceDetector {
    public final NativeFaceDetector nativeDetector;
    public final Object lock = new Object();
    public final TrackingIdMapper trackingIdMapper = new TrackingIdMapper();
    public boolean active = true;

    public FaceDetector(NativeFaceDetector nativeDetector) {
        this.nativeDetector = nativeDetector;
    }

    public void release() {
        synchronized (lock) {
            // Only clears the flag; Mobile Vision's release also frees the native detector.
            active = false;
        }
    }
}

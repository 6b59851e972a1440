/* Stand-in for the face-detection library (Google Mobile Vision, merged into this app by its minifier; not served here): the detector's settings. */
package com.google.android.gms.vision.face.internal.client;

public final class FaceDetectorOptions {
    public int mode;
    public int landmarkType;
    public int classificationType;
    public boolean prominentFaceOnly;
    public boolean trackingEnabled;
    public float minFaceSize;
}

/* Stand-in for the face-detection library (Google Mobile Vision, merged into this app by its minifier; not served here): maps the detector's face ids to ids unique across detectors. */
package com.google.android.gms.vision;

import android.util.SparseArray;

public final class TrackingIdMapper {
    public static final Object lock = new Object();
    public static int nextId = 1;

    public final SparseArray<Integer> originalToCoerced = new SparseArray<>();
    public final SparseArray<Integer> coercedToOriginal = new SparseArray<>();
}

/*
 * Stand-in for the face-detection library (Google Mobile Vision, merged into this app by its minifier; not served here). The native
 * detector can't run here; this one finds a face as a region of skin tones in the frame's NV21
 * chroma (Cb 77..127 and Cr 133..173 for each 2x2 block): when such blocks cover at least the
 * minimum share of the frame, their bounding box is reported as one face.
 */
package com.google.android.gms.vision.face.internal.client;

import android.content.Context;

import java.nio.ByteBuffer;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;

public final class NativeFaceDetector {
    /** The share of the frame that skin tones must cover when no minimum face size is set. */
    private static final float DEFAULT_MIN_SHARE = 0.02f;

    private final Context context;
    private final FaceDetectorOptions options;

    public NativeFaceDetector(Context context, FaceDetectorOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The detector is ready once it has a context. */
    public Object getNativeHandle() {
        return context;
    }

    public Face[] detect(ByteBuffer frame, Frame.Metadata metadata) {
        int width = metadata.width;
        int height = metadata.height;
        int chroma = width * height;
        int blocksWide = (width + 1) / 2;
        int blocks = 0;
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                int index = chroma + ((y / 2) * blocksWide + (x / 2)) * 2;
                int cb = frame.get(index) & 0xff;
                int cr = frame.get(index + 1) & 0xff;
                if (cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173) {
                    blocks++;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        float minShare = options.minFaceSize > 0 ? options.minFaceSize * options.minFaceSize : DEFAULT_MIN_SHARE;
        int allBlocks = blocksWide * ((height + 1) / 2);
        if (allBlocks == 0 || blocks < minShare * allBlocks) {
            return new Face[0];
        }
        // Always at most one face with tracking id 0, and the frame's rotation and every option
        // but minFaceSize go unused; the Mobile Vision native detector can report several faces,
        // each with its own id.
        return new Face[]{new Face(0, left, top, right - left + 1, bottom - top + 1)};
    }
}

/*
 * A Runnable that opens the URI through the activity's content resolver and decodes it. It then
 * either hands the bitmap to detectFacesInBitmap or posts the no-face result to the UI thread.
 * Detection runs on whatever thread runs this.
 */
package app.dravitia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorredor.faceting.draviTia.PreviewActivity;

import java.io.IOException;
import java.io.InputStream;

import com.google.android.gms.vision.face.FaceDetector;

/**
 * Decodes a local preview image (a content or file URI) and checks it for a face. An image that
 * can't be read is shown as one without a face.
 */
public final class ImageFileLoader implements Runnable {
    private final PreviewActivity activity;
    private final Uri imageUri;
    private final FaceDetector detector;

    public ImageFileLoader(PreviewActivity activity, Uri imageUri, FaceDetector detector) {
        this.activity = activity;
        this.imageUri = imageUri;
        this.detector = detector;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        // Try-with-resources closes the stream after decoding; a missing file or a decoder runtime
        // error leaves bitmap null.
        try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            // The empty SparseArray means no faces were found; posting it keeps the UI update on
            // the main thread.
            activity.runOnUiThread(new app.chatting.ActivityUiRunnable(activity, new android.util.SparseArray<>(), 1));
            return;
        }
        activity.detectFacesInBitmap(detector, bitmap);
    }
}

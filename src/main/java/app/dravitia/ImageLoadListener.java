/*
 * A Glide target that hands each ready bitmap to the activity's face check on a fresh thread, and
 * posts the no-face result to the UI thread when a load fails.
 */
package app.dravitia;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorredor.faceting.draviTia.PreviewActivity;

import com.google.android.gms.vision.face.FaceDetector;

/** Receives a remote preview image from Glide and checks it for a face on a worker thread. */
public final class ImageLoadListener extends CustomTarget<Bitmap> {
    private final PreviewActivity activity;
    private final FaceDetector detector;

    public ImageLoadListener(PreviewActivity activity, FaceDetector detector) {
        this.activity = activity;
        this.detector = detector;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // Glide delivers results on the main thread, so a new thread per ready image keeps
        // detection off it.
        new Thread(() -> activity.detectFacesInBitmap(detector, resource)).start();
    }

    /**
     * Nothing here holds the bitmap, so there is nothing to release when Glide clears the load.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    /** A picture that can't be loaded ends as one with no face. */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        activity.runOnUiThread(new app.chatting.ActivityUiRunnable(activity, new android.util.SparseArray<>(), 1));
    }
}

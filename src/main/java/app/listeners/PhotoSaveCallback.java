/*
 * Receives a bitmap loaded by Glide for the photo viewer, writes it into the device image gallery,
 * then closes the viewer's dialog fragment.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.dorredor.faceting.user.PhotoViewerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PhotoSaveCallback extends CustomTarget<Bitmap> {
  public final PhotoViewerActivity activity;
  
  /**
   * Saves the loaded bitmap to the gallery under a timestamped name.
   *
   * @param resource the loaded bitmap
   * @param transition the transition for the resource
   */
  @Override
  public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
    Bitmap bitmap = (Bitmap) resource;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    // The title is the current local time as yyyyMMdd_HHmmss with ".png" appended, so saves at
    // least a second apart get distinct names; the description is empty.
    MediaStore.Images.Media.insertImage(this.activity.getContentResolver(), bitmap,
      formatter.format(new Date()) + ".png", "");
    this.activity.dismissDialogFragment();
  }

  /**
   * The target keeps no reference to the bitmap after saving, so clearing the load has nothing to
   * release.
   */
  @Override
  public final void onLoadCleared(Drawable placeholder) {
  }

  public PhotoSaveCallback(PhotoViewerActivity activity) {
    this.activity = activity;
  }
}

package app.listeners;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.dorredor.faceting.user.PhotoViewerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PhotoSaveCallback extends g3.e_2 {
  public final PhotoViewerActivity activity;
  
  /**
   * Saves the loaded bitmap to the gallery under a timestamped name.
   *
   * @param resource the loaded bitmap
   * @param transition the transition for the resource
   */
  @Override
  public final void g(Object resource, h3.d_2 transition) {
    Bitmap bitmap = (Bitmap) resource;
    // The name uses local time to the second, so two saves in the same second share a name.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    MediaStore.Images.Media.insertImage(this.activity.getContentResolver(), bitmap,
      formatter.format(new Date()) + ".png", "");
    // insertImage returns before this runs, so the dialog closes only after the save.
    this.activity.dismissDialogFragment();
  }

  public PhotoSaveCallback(PhotoViewerActivity activity) {
    this.activity = activity;
  }
}

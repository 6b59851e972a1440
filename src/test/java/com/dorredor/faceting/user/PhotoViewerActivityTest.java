/*
 * Robolectric test, with native graphics so bitmaps are really encoded and decoded, for the
 * full-screen photo viewer. It writes a small PNG to the cache, opens the viewer on that path with
 * saving allowed, and waits for the image to load. It then taps download and checks that an image
 * row was inserted into the MediaStore. A second viewer opened without the save flag must hide the
 * download button and finish when closed.
 */
package com.dorredor.faceting.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The photo viewer shows the photo handed in and, where the chat allows it, saves it to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerActivityTest {
    @Test
    public void theShownPhotoIsSavedToTheGallery() throws Exception {
        File photo = new File(AppTest.context().getCacheDir(), "chat-photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40 by 30 bitmap at quality 100 is enough, since only its being a readable
            // PNG file matters.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoViewerActivity viewer = AppTest.start(PhotoViewerActivity.class,
                new Intent().putExtra("imageUrl", photo.getPath()).putExtra("isSaveEnabled", true)).get();
        AppTest.waitFor(() -> ((android.widget.ImageView) viewer.findViewById(R.id.photo_viewer_image)).getDrawable() != null);

        viewer.findViewById(R.id.photo_viewer_download).performClick();
        // Saving happens asynchronously, so the test waits for the first insert recorded by the
        // shadow content resolver.
        AppTest.waitFor(() -> !shadowOf(viewer.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getUri());
        // The inserted row must name the saved file with a .png display name.
        assertTrue(shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".png"));

        // With isSaveEnabled left out, the viewer must hide the download button.
        PhotoViewerActivity plain = AppTest.start(PhotoViewerActivity.class, new Intent().putExtra("imageUrl", photo.getPath())).get();
        assertEquals(View.GONE, plain.findViewById(R.id.photo_viewer_download).getVisibility());
        plain.findViewById(R.id.photo_viewer_closer).performClick();
        assertTrue(plain.isFinishing());
    }
}

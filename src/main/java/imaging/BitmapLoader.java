package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Decodes an image file, for the chat photo that is recompressed before it is sent. */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    public static Bitmap load(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }
}

package imaging;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/** The Glide request options the profile and like screens load their photos with. */
public final class ImageOptions {
    private ImageOptions() {
    }

    /** Round photos. */
    public static RequestOptions defaultOptions() {
        return RequestOptions.circleCropTransform();
    }

    public static RequestOptions forTransformation(Transformation<Bitmap> transformation) {
        return RequestOptions.bitmapTransform(transformation);
    }
}

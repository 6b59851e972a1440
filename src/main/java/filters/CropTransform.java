package filters;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/** Crops a photo to fill its view. */
public final class CropTransform extends CenterCrop {
}

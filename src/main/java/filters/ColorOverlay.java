package filters;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

/** Lays a colour over a photo. */
public final class ColorOverlay extends ColorFilterTransformation {
    public ColorOverlay(int color) {
        super(color);
    }
}

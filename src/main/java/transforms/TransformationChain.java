package transforms;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;

/** Applies its transformations one after another. */
public final class TransformationChain<T> extends MultiTransformation<T> {
    @SafeVarargs
    public TransformationChain(Transformation<T>... transformations) {
        super(transformations);
    }
}

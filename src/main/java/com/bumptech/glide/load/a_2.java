/*
 * Asks an ordered list of header parsers, one after another, for an image's type or its
 * orientation, and returns the first answer that is not the "unknown" value. Both methods mark the
 * stream once, wrapping it in a pooled buffered stream when it cannot mark, and reset it after
 * each parser, so every parser reads from the same starting byte.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class a_2 {
    /**
     * Returns UNKNOWN for a null stream, an empty list, or when every parser answers UNKNOWN. An
     * IOException from a parser still passes to the caller, but only after the reset in the
     * finally block.
     */
    public static com.bumptech.glide.load.ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> list, InputStream inputStream, ArrayPool bytePool)
            throws IOException {
        if (inputStream == null) {
            return com.bumptech.glide.load.ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            // Without mark support, the reset after each parser could not rewind the stream, so
            // such a stream is wrapped and given bytePool.
            inputStream = new RecyclableBufferedInputStream(inputStream, bytePool);
        }
        inputStream.mark(5242880);
        int size = list.size();
        int i = 0;
        while (i < size) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            com.bumptech.glide.load.ImageHeaderParser.ImageType imageType;
            try {
                imageType = imageHeaderParser.getType(inputStream);
            } finally {
                // Reset runs even when a parser throws, so the stream is left at the marked
                // position for the next parser or for the caller.
                inputStream.reset();
            }
            // The first answer other than UNKNOWN wins, so list order sets priority: with parsers
            // A then B, B is never asked once A names a type.
            if (imageType != com.bumptech.glide.load.ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
            i++;
        }
        return com.bumptech.glide.load.ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Same scan as getType, for orientation. -1 means no parser found one, and is also the
     * result for a null stream.
     */
    public static int getOrientation(
            List<ImageHeaderParser> list, InputStream inputStream, ArrayPool bytePool)
            throws IOException {
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bytePool);
        }
        inputStream.mark(5242880);
        int size = list.size();
        int i = 0;
        while (i < size) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            int orientation;
            try {
                orientation = imageHeaderParser.getOrientation(inputStream, bytePool);
            } finally {
                inputStream.reset();
            }
            if (orientation != -1) {
                return orientation;
            }
            i++;
        }
        return -1;
    }
}

/*
 * Android calls filter on every edit with the incoming text and the span of the current text it
 * will replace. The method measures the bytes of what stays outside that span, then admits
 * incoming code points one at a time while they still fit in the rest of the budget.
 */
package input;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;

/**
 * Keeps a text within 700 bytes in the given charset, the budget AboutByteCountWatcher counts
 * down. Input that would pass it is cut to the characters that still fit.
 */
public final class ByteLimitFilter implements InputFilter {
    public static final int MAX_BYTES = 700;

    public final Context context;
    public final Charset charset;

    public ByteLimitFilter(Context context, Charset charset) {
        this.context = context;
        this.charset = charset;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        // If the kept text already passes 700 bytes, room is negative and no incoming character
        // fits.
        int room = MAX_BYTES - kept.getBytes(charset).length;
        int fit = start;
        while (fit < end) {
            // Stepping one code point at a time keeps a surrogate pair whole, so a character is
            // never cut in half.
            int next = Character.offsetByCodePoints(source, fit, 1);
            int bytes = source.subSequence(fit, next).toString().getBytes(charset).length;
            if (bytes > room) {
                break;
            }
            room -= bytes;
            fit = next;
        }
        // null keeps the input as typed.
        return fit == end ? null : source.subSequence(start, fit);
    }
}

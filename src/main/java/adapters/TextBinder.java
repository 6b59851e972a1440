/*
 * Static pass-through to the data-binding TextView text adapter, so callers get its
 * skip-if-unchanged behavior without repeating the comparison.
 */
package adapters;

import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;

/** Sets a bound text the way data binding's text adapter does: unchanged text is not set again. */
public final class TextBinder {
    private TextBinder() {
    }

    public static void setText(TextView view, CharSequence text) {
        TextViewBindingAdapter.setText(view, text);
    }
}

/*
 * Shows how many of 700 bytes remain for the profile's about text, refreshing after every edit.
 * afterTextChanged encodes the current text as UTF-8 and writes 700 minus the byte count to the
 * cached byte-count view. The other two callbacks do nothing.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dorredor.faceting.R;
import com.dorredor.faceting.user.ProfileActivity;

import java.io.UnsupportedEncodingException;

public final class AboutByteCountWatcher implements TextWatcher {
    public final ProfileActivity activity;
    public final EditText editText;

    public AboutByteCountWatcher(ProfileActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        TextView byteCountView = (TextView) this.activity.findCachedView(R.id.profile_my_about_byte_count);
        // Reads the text from the EditText given at construction, not from the editable passed in,
        // so the count follows that field.
        String text = this.editText.getText().toString();
        int length;
        try {
            // Keeps the checked catch clause valid for the charset-based encoding call
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            byte[] bytes = text.getBytes(kotlin.text.Charsets.UTF_8);
            length = bytes.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            length = 0;
        }
        // Bytes, not characters, are subtracted: "héllo" is 6 UTF-8 bytes and shows "694 Bytes".
        // Text over 700 bytes shows a negative count, such as 750 bytes giving "-50 Bytes".
        byteCountView.setText(String.format("%d Bytes", 700 - length));
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}

/*
 * Keeps the remaining-byte counter of AdditionalInfoFragment in step with its text field by
 * recounting after each edit.
 */
package app.melvavex;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dorredor.faceting.R;

public final class ByteCountWatcher implements TextWatcher {
	public final AdditionalInfoFragment fragment;
	public final EditText editText;

	public ByteCountWatcher(AdditionalInfoFragment fragment, EditText editText) {
		this.fragment = fragment;
		this.editText = editText;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// Shows how many of the 700 allowed bytes are still left.
	@Override
	public final void afterTextChanged(Editable s) {
		TextView lengthView = (TextView)fragment.findViewCached(R.id.additional_info_about_length);
		// Recounts the whole text in UTF-8 each time, so a multibyte character counts in full; for
		// example, "héllo" is 6 bytes and shows "694 Bytes".
		byte[] bytes = this.editText.getText().toString().getBytes(kotlin.text.Charsets.UTF_8);
		lengthView.setText(String.format("%d Bytes", 700 - bytes.length));
	}
}

package app.chatting;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageButton;

import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;

/**
 * Enables the send button while the field holds text.
 */
public final class ChattingInputWatcher implements TextWatcher {

    public final ChattingActivity activity;

    public ChattingInputWatcher(ChattingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        ImageButton chattingInputSendButton =
                (ImageButton) activity.findCachedViewById(R.id.chatting_input_send);
        // The whole field counts, not only this change, so the button is off only when the field
        // is empty.
        boolean enabled = text.length() != 0;
        chattingInputSendButton.setEnabled(enabled);
        // The disabled state is shown at 20% alpha.
        float alpha = enabled ? 1f : 0.2f;
        chattingInputSendButton.setAlpha(alpha);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}

package app.chatting;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageButton;

import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;

/**
 * Enables the send button while the latest change inserted characters.
 */
public final class ChattingInputWatcher implements TextWatcher {

    public final ChattingActivity activity;

    public ChattingInputWatcher(ChattingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int count) {
        ImageButton chattingInputSendButton =
                (ImageButton) activity.findCachedViewById(R.id.chatting_input_send);
        // count is the length of the text inserted by this change, not of the whole field, so a
        // pure deletion disables the button.
        boolean enabled = count != 0;
        chattingInputSendButton.setEnabled(enabled);
        // The disabled state is shown at 20% alpha.
        float alpha = count != 0 ? 1f : 0.2f;
        chattingInputSendButton.setAlpha(alpha);
    }

    @Override
    public final void afterTextChanged(Editable e) {
    }
}

/*
 * Collapses the chat screen's add menu on every touch of the view and returns false, so the touch
 * is not consumed and the view still handles it normally.
 */
package app.chatting;

import android.view.MotionEvent;
import android.view.View;

import com.dorredor.faceting.chatting.ChattingActivity;

public final class ChattingTouchHideListener implements View.OnTouchListener {

    public final ChattingActivity activity;

    public ChattingTouchHideListener(ChattingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        activity.collapseAddMenu();
        return false;
    }
}

package app.chatting;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.c1_2;

import com.dorredor.faceting.chatting.ChattingActivity;

/**
 * Every touch collapses the add menu; a press down also posts a follow-up task 300 ms later.
 */
public final class ChattingTouchDelayListener implements View.OnTouchListener {

    public final ChattingActivity activity;

    public ChattingTouchDelayListener(ChattingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ChattingActivity activity = this.activity;

        activity.collapseAddMenu();

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.postDelayed(new c1_2(activity, 6), 300L);
        }
        // Returning false keeps the view's own touch handling.
        return false;
    }
}

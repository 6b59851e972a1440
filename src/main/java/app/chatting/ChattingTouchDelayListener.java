package app.chatting;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorredor.faceting.R;

import com.dorredor.faceting.chatting.ChattingActivity;

/**
 * Every touch collapses the add menu; a press down also scrolls the list to its end 300 ms later.
 */
public final class ChattingTouchDelayListener implements View.OnTouchListener {

    public final ChattingActivity activity;

    public ChattingTouchDelayListener(ChattingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        activity.collapseAddMenu();

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Once the keyboard has opened, the list shows its last message again.
            view.postDelayed(() -> ((RecyclerView) activity.findViewById(R.id.chatting_list)).scrollToPosition(activity.messages.size() - 1), 300L);
        }
        // Returning false keeps the view's own touch handling.
        return false;
    }
}

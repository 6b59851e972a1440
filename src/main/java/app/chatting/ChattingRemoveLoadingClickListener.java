/*
 * Handles two test-flow buttons chosen by action: 0 sends answer 2 in test rooms or tag 1
 * otherwise, while any other action steps back one question. Stepping back marks a question
 * pending, lowers the question count by one, removes the last three chat rows and sends answer 0.
 */
package app.chatting;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import api.ContentType;
import com.dorredor.faceting.chatting.ChattingActivity;

import java.util.AbstractList;

public final class ChattingRemoveLoadingClickListener implements View.OnClickListener {

    public final ChattingActivity activity;
    public final int action;

    public ChattingRemoveLoadingClickListener(ChattingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                if (activity.roomType == ContentType.Test) {
                    activity.sendTestAnswer(2);
                } else {
                    activity.sendTagFromMessage(1);
                }
                return;
            }
            default: {
                activity.setQuestionPending(true);
                activity.setQuestionCount(activity.getQuestionCount() - 1);
                RecyclerView.Adapter adapter = activity.getAdapter();
                if (adapter != null) {
                    // The removal is reported first, while the list still holds the three rows, so
                    // the start index is the old size minus 3. With 10 messages the adapter is
                    // told rows 7 to 9 go, and the loop then removes 9, 8 and 7. At least three
                    // messages are needed, or the start goes negative and remove fails.
                    adapter.notifyItemRangeRemoved(activity.messages.size() - 3, 3);
                }
                // drop the last three messages of the current question
                for (int i = 0; i < 3; i++) {
                    AbstractList messages = activity.messages;
                    messages.remove(messages.size() - 1);
                }
                activity.sendTestAnswer(0);
                return;
            }
        }
    }
}

/*
 * Handles two chat-screen buttons chosen by action: 0 sends answer 3 in test rooms or tag 2
 * otherwise, and any other action toggles the add menu. Opening animates three views over
 * animDuration: the add icon turns by 45 degrees, the message list dims to 0.3 alpha, and the
 * photo button fades in with a TaskRunner in mode 1 as its start action. Closing is left to the
 * activity's collapseAddMenu.
 */
package app.chatting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import api.ContentType;
import app.callbacks.TaskRunner;
import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;

public final class ChattingMenuClickListener implements View.OnClickListener {

    public final ChattingActivity activity;
    public final int action;

    public ChattingMenuClickListener(ChattingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                if (activity.roomType == ContentType.Test) {
                    activity.sendTestAnswer(3);
                } else {
                    activity.sendTagFromMessage(2);
                }
                return;
            }
            default: {
                if (activity.addMenuOpen) {
                    activity.collapseAddMenu();
                } else {
                    ImageView addMenuImageView =
                            (ImageView) activity.findCachedViewById(R.id.chatting_input_add);
                    addMenuImageView.animate()
                            .rotation(45.0F)
                            .setDuration(activity.animDuration)
                            .start();
                    RecyclerView chattingList =
                            (RecyclerView) activity.findCachedViewById(R.id.chatting_list);
                    chattingList.animate()
                            .alpha(0.3F)
                            .setDuration(activity.animDuration)
                            .start();
                    Button addPhotoButton =
                            (Button) activity.findCachedViewById(R.id.chatting_add_photo);
                    addPhotoButton.animate()
                            .alpha(1f)
                            .setDuration(activity.animDuration)
                            .withStartAction(new TaskRunner(activity, 1))
                            .start();
                    // The flag is set as soon as the animations start, not when they finish, so a
                    // second tap during the animation already takes the collapse branch.
                    activity.addMenuOpen = true;
                }
                return;
            }
        }
    }
}

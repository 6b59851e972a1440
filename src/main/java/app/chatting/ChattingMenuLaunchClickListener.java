/*
 * Handles the menu button and the first answer button of the chat screen. Action 0 opens a menu
 * suited to the room type: Test and Sera rooms use the activity's own menu, while chat rooms
 * launch MenuActivity. Any other action sends answer 1 in test rooms or tag 0 otherwise.
 */
package app.chatting;

import android.content.Intent;
import android.view.View;

import api.ContentType;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.menu.MenuActivity;

public final class ChattingMenuLaunchClickListener implements View.OnClickListener {

    public final ChattingActivity activity;
    public final int action;

    public ChattingMenuLaunchClickListener(ChattingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                ContentType roomType = activity.roomType;
                // A room type not yet known makes the menu button do nothing; room types not
                // listed in the switch also fall through to the return.
                if (roomType == null) {
                    return;
                }
                switch (roomType) {
                    case Test:
                    case Sera:
                        activity.openMenu();
                        return;
                    // Chat rooms open a separate menu screen for the matched user, and its
                    // result returns under deleteRequestCode.
                    case Chatting:
                        Intent intent = new Intent(activity, MenuActivity.class);
                        intent.putExtra("userInfo", activity.matchUser);
                        intent.putExtra("menuType", MenuActivity.AlertMenu.Chatting);
                        activity.startActivityForResult(intent, activity.deleteRequestCode);
                        return;
                }
                return;
            }
            default: {
                // Across the chat listeners the answer number is always one more than the tag
                // number: 1/0 here, then 2/1, 3/2 and 4/3 on the other buttons.
                if (activity.roomType == ContentType.Test) {
                    activity.sendTestAnswer(1);
                } else {
                    activity.sendTagFromMessage(0);
                }
                return;
            }
        }
    }
}

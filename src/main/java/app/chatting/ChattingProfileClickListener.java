/*
 * Handles taps on the other party's message rows, and only messages with content type value 3
 * react. In chat rooms the photo opens in PhotoViewerActivity with saving enabled. In other room
 * types the image URL is looked up in the activity's item map, and ProfileActivity opens when that
 * lookup yields a non-zero user seq id.
 */
package app.chatting;

import android.content.Intent;
import android.view.View;

import api.ContentType;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.user.PhotoViewerActivity;
import com.dorredor.faceting.user.ProfileActivity;

public final class ChattingProfileClickListener implements View.OnClickListener {

    public final ChattingActivity.ChatMessageAdapter.YouViewHolder holder;
    public final View itemView;
    public final ChattingActivity activity;

    public ChattingProfileClickListener(ChattingActivity.ChatMessageAdapter.YouViewHolder holder, View itemView, ChattingActivity activity) {
        this.holder = holder;
        this.itemView = itemView;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // getAdapterPosition returns -1 while the row has no current position. Otherwise the
        // position is kept as the row view's tag and used to index activity.messages.
        int position = holder.getAdapterPosition();
        if (position != -1) {
            itemView.setTag(position);
        } else {
            // A row being removed or rebound has no message to open.
            return;
        }

        ChatMessage clickedMessage = activity.messages.get(position);
        if (clickedMessage.getContentTypeValue() == 3) {
            Intent intent;

            // The room type decides whether the same image opens as a photo or leads to its
            // sender's profile.
            if (activity.roomType == ContentType.Chatting) {
                intent = new Intent(activity.getApplicationContext(), PhotoViewerActivity.class);
                intent.putExtra("imageUrl", clickedMessage.realmGet$imageUrl());
                intent.putExtra("isSaveEnabled", true);
            } else {
                int value = 0;
                // itemMap maps an image URL to a user seq id. A missing entry or 0 means
                // there is no profile, so the click is ignored.
                Integer cachedValue = (Integer) activity.getItemMap().get(clickedMessage.realmGet$imageUrl());
                if (cachedValue != null) {
                    value = cachedValue;
                }
                if (value == 0) {
                    return;
                }
                intent = new Intent(activity.getApplicationContext(), ProfileActivity.class);
                intent.putExtra("userSeqId", value);
            }
            activity.startActivity(intent);
        }
    }
}

/*
 * Opens a tapped photo from the user's own message row in PhotoViewerActivity with saving enabled.
 * The row's adapter position picks the message from activity.messages and is also stored as the
 * row view's tag. Messages whose content type value is not 3 ignore the tap.
 */
package app.chatting;

import android.content.Intent;
import android.view.View;

import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.user.PhotoViewerActivity;

public final class ChattingPhotoClickListener implements View.OnClickListener {

    public final ChattingActivity.ChatMessageAdapter.MeViewHolder holder;
    public final View itemView;
    public final ChattingActivity activity;

    public ChattingPhotoClickListener(ChattingActivity.ChatMessageAdapter.MeViewHolder holder, View itemView, ChattingActivity activity) {
        this.holder = holder;
        this.itemView = itemView;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.getAdapterPosition();
        if (position != -1) {
            itemView.setTag(position);
        } else {
            // A row being removed or rebound has no message to open.
            return;
        }

        // The position indexes activity.messages directly, so the adapter's rows and this list
        // must stay in the same order and size.
        ChatMessage clickedMessage = activity.messages.get(position);
        if (clickedMessage.getContentTypeValue() == 3) {
            Intent intent = new Intent(activity.getApplicationContext(), PhotoViewerActivity.class);
            intent.putExtra("imageUrl", clickedMessage.realmGet$imageUrl());
            intent.putExtra("isSaveEnabled", true);
            activity.startActivity(intent);
        }
    }
}

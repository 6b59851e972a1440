/*
 * Runs one of two UI jobs on behalf of an activity, picked by mode. Mode 0 scales a picked chat
 * photo, writes it to a new image file as PNG, and passes that file back to the chat screen
 * through a DispatchRunnable posted with runOnUiThread. Any other mode updates the preview screen
 * according to whether the given conversation array holds entries. Target and payload are cast by
 * mode, so the caller must pair mode 0 with a ChattingActivity and a Bitmap, and other modes with
 * a PreviewActivity and a SparseArray; otherwise run fails with a ClassCastException.
 */
package app.chatting;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import app.callback.DispatchRunnable;
import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.common.AtLastActivity;
import com.dorredor.faceting.draviTia.PreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ActivityUiRunnable implements Runnable {

    public final int mode;
    public final AtLastActivity target;
    public final Object payload;

    public ActivityUiRunnable(AtLastActivity target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0: {
                    ChattingActivity activity = (ChattingActivity) this.target;
                    Bitmap resource = (Bitmap) this.payload;

                    File imageFile = null;
                    try {
                        // Without a file nothing is sent; the add menu closed when the photo was picked.
                        imageFile = ChattingActivity.createImageFile(activity);
                    } catch (IOException ignored) {
                        return;
                    }

                    // The stream is opened before the try, so a failure to open it propagates
                    // through rethrow with nothing to close. Once it is open, the finally closes
                    // it even when scaling or compression throws.
                    FileOutputStream outputStream = new FileOutputStream(imageFile);

                    try {
                        int maxWidth = 1080;
                        int maxHeight = 1080;

                        int newWidth = resource.getWidth();
                        int newHeight = resource.getHeight();

                        // Only the longer side is capped at 1080, and the other side is scaled by
                        // the same ratio, truncated to int: 4000x3000 gives 1080x810 and 1200x1600
                        // gives 810x1080. A square image takes the else branch, so 2000x2000 gives
                        // 1080x1080. Images already within 1080 keep their size.
                        if (newWidth > newHeight) {
                            if (maxWidth < newWidth) {
                                newHeight = (int) (newHeight * (maxWidth / (float) newWidth));
                                newWidth = maxWidth;
                            }
                        } else {
                            if (maxHeight < newHeight) {
                                newWidth = (int) (newWidth * (maxHeight / (float) newHeight));
                                newHeight = maxHeight;
                            }
                        }

                        final Bitmap bitmap =
                                Bitmap.createScaledBitmap(resource, newWidth, newHeight, true);

                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                        // The file is handed over only after it has been fully written, and the
                        // DispatchRunnable runs on the activity's UI thread.
                        activity.runOnUiThread(
                                new DispatchRunnable(imageFile, activity, 4));
                    } finally {
                        outputStream.close();
                    }
                    return;
                }
                default: {
                    PreviewActivity activity = (PreviewActivity) this.target;
                    SparseArray conversation = (SparseArray) this.payload;

                    // The dialog is shown and then dismissed in both branches, so it only brackets
                    // the view updates.
                    activity.showDialogFragment();

                    // A non-empty conversation shows the say text and reveals the decide button.
                    // An empty one shows the error text and hides the button with INVISIBLE, which
                    // keeps its layout space.
                    if (conversation.size() > 0) {
                        activity.findCachedViewById(R.id.preview_sera_talk).setVisibility(View.VISIBLE);
                        ((TextView) activity.findCachedViewById(R.id.preview_sera_talk)).setText(R.string.preview_sera_say);
                        activity.findCachedViewById(R.id.preview_decided).setVisibility(View.VISIBLE);
                        activity.dismissDialogFragment();
                    } else {
                        activity.findCachedViewById(R.id.preview_sera_talk).setVisibility(View.VISIBLE);
                        ((TextView) activity.findCachedViewById(R.id.preview_sera_talk)).setText(R.string.preview_sera_error);
                        activity.findCachedViewById(R.id.preview_decided).setVisibility(View.INVISIBLE);
                        activity.dismissDialogFragment();
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable unchanged, including checked exceptions that run() cannot declare,
     * because the unchecked cast to T is erased at run time. The RuntimeException return type lets
     * callers write throw rethrow(...), so the compiler treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

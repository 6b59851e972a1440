/*
 * Runs one of several unrelated callbacks, chosen by kind, and casts first and second to the types
 * that branch needs. Kind 0 ends a scheduled job. Kind 1 hands a provider to a deferred listener.
 * Kind 2 logs that a notification was opened. Kind 3 runs an image download and settles a task.
 * Kind 4 prepares and starts a chat image upload, and any other value widens a toolbar button's
 * touch area. The caller must pair kind with matching objects, or run fails with
 * ClassCastException.
 */
package app.callback;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;

import com.dorredor.faceting.common.AtLastActivity;
import com.google.firebase.components.OptionalProvider;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.FcmLifecycleCallbacks;
import com.google.firebase.messaging.ImageDownload;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import upload.ImageUploadTask;

public final class DispatchRunnable implements Runnable {

    /**
     * Picks the branch in run: values 0 to 4 have their own case and every other value falls to
     * default.
     */
    public final int kind;
    /**
     * first and second are untyped, so their meaning depends on kind; for kind 4, first is the
     * image File and second the ChattingActivity.
     */
    public final Object first;
    public final Object second;

    public DispatchRunnable(final Object first, final Object second, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.first;
                final JobParameters params = (JobParameters) this.second;
                // false tells the job scheduler that this job does not need to be rescheduled.
                jobInfoSchedulerService.jobFinished(params, false);
                break;
            }
            case 1:
                final OptionalProvider lazyProvider = (OptionalProvider) this.first;
                final Provider provider = (Provider) this.second;
                // The provider can be set only once. delegate must still hold EMPTY_PROVIDER,
                // otherwise IllegalStateException is thrown.
                if (lazyProvider.delegate != OptionalProvider.EMPTY_PROVIDER) {
                    throw new IllegalStateException("provide() can be called only once.");
                }

                Deferred.DeferredHandler listener;
                // The listener is taken and cleared and the provider stored under one lock.
                // listener.handle runs after the lock is released.
                synchronized (lazyProvider) {
                    listener = lazyProvider.handler;
                    lazyProvider.handler = null;
                    lazyProvider.delegate = provider;
                }

                listener.handle(provider);
                break;
            case 2:
                ((FcmLifecycleCallbacks) this.first).logNotificationOpen((Intent) this.second);
                break;
            case 3:
                final ImageDownload task = (ImageDownload) this.first;
                final TaskCompletionSource callback = (TaskCompletionSource) this.second;
                Objects.requireNonNull(task);

                // A result goes to setResult and any Exception to setException. Errors are not
                // caught.
                try {
                    // blockingDownload runs on whatever thread calls run and holds it until the
                    // download ends; the completion source is settled on both the success path and
                    // the exception path.
                    final Object retVal = task.blockingDownload();
                    callback.setResult(retVal);
                } catch (Exception exception) {
                    callback.setException(exception);
                }
                break;
            case 4:
                final File image = (File) this.first;
                final ChattingActivity activity = (ChattingActivity) this.second;

                // A null file skips the branch. A non-null file always dismisses the dialog, but
                // only a file that exists and has at least one byte is uploaded, so a missing or
                // empty file just closes the dialog.
                if (image != null) {
                    activity.dismissDialogFragment();
                    if (image.exists()) {
                        if (image.length() > 0) {
                            File uploadFile = image;
                            // images over 1 MB are recompressed into the cache first
                            if (image.length() > 1048576L) {
                                // Example: a 3,000,000-byte image is decoded and rewritten as JPEG
                                // at quality 80 to the cache's images folder under the same name,
                                // and that copy is uploaded; a 500,000-byte image is uploaded
                                // unchanged.
                                final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                                final String basePathString = activity.getCacheDir().getPath();
                                final String imagePath = basePathString + File.separator + "images";
                                final String path = imagePath + File.separator + image.getName();

                                final File compressedFile = new File(path);
                                final File parent = compressedFile.getParentFile();

                                if (!parent.exists()) {
                                    parent.mkdirs();
                                }

                                FileOutputStream out = null;
                                try {
                                    try {
                                        out = new FileOutputStream(path);
                                        BitmapFactory.decodeFile(image.getPath()).compress(format, 80, out);
                                    } catch (Throwable error) {
                                        if (out != null) {
                                            out.flush();
                                            out.close();
                                        }
                                        throw error;
                                    }

                                    out.flush();
                                    out.close();
                                } catch (Throwable thrown) {
                                    // IOExceptions from writing or closing leave run, which cannot
                                    // declare them, through sneakyThrow; the throw keyword here
                                    // only satisfies the compiler.
                                    throw sneakyThrow(thrown);
                                }

                                uploadFile = compressedFile;
                            }

                            final RelativeLayout bottomLayout = (RelativeLayout) activity.findCachedView(R.id.chatting_input_tools);
                            bottomLayout.setVisibility(View.GONE);

                            final ProgressBar progressBar = (ProgressBar) activity.findCachedView(R.id.chatting_progress);
                            progressBar.setVisibility(View.VISIBLE);

                            final ContentValues params = new ContentValues();
                            params.put("room", activity.roomId);
                            params.put("userSeqId", activity.getUserSeqId());

                            // opSeqId stays null when there is no matched user, and that null is
                            // still stored under the key.
                            Integer opSeqId = null;

                            if (activity.matchUser != null) {
                                opSeqId = activity.matchUser.userSeqId;
                            }

                            params.put("opSeqId", opSeqId);

                            // The upload runs on an io thread and its results arrive on the main
                            // thread. ResponseHandler gets the original image, not the compressed
                            // copy, and the subscription is kept in the activity's disposables.
                            activity.disposables.add(

                                    Observable.create(new ImageUploadTask(activity, uploadFile, params))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseHandler(activity, image, 2))
                            );
                        }
                    }
                }
                break;
            default:
                final AtLastActivity profileActivity = (AtLastActivity) this.first;
                final View toolLeftParent = (View) this.second;

                // The button's hit rectangle, in its parent's coordinates, grows by 100 pixels on
                // each side, e.g. (10, 10, 58, 58) becomes (-90, -90, 158, 158); the parent then
                // forwards touches in that area to the button.
                final Rect delegateArea = new Rect();
                final ImageButton button = (ImageButton) profileActivity.findCachedView(R.id.toolbar_image_left);
                button.getHitRect(delegateArea);

                delegateArea.top -= 100;
                delegateArea.left -= 100;

                delegateArea.right += 100;
                delegateArea.bottom += 100;

                toolLeftParent.setTouchDelegate(new TouchDelegate(
                        delegateArea, (ImageButton) profileActivity.findCachedView(R.id.toolbar_image_left)));
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the same Throwable object is thrown, and the
        // method never returns normally.
        throw (T) thrown;
    }
}

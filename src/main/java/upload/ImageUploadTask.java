/*
 * Serves as the source of an RxJava Observable. Nothing is uploaded until something subscribes,
 * and each subscription starts its own upload. subscribe hands the file, the parameters and the
 * emitter to ChattingApi's photo upload, and that call does all the emitting. This class neither
 * completes nor fails the emitter itself.
 */
package upload;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;

import api.ChattingApi;
import api.ResultData;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/** Uploads a chat photo with the room's parameters; emits the progress and then the server's answer. */
public final class ImageUploadTask implements ObservableOnSubscribe<ResultData> {
    private final Context context;
    private final File image;
    private final ContentValues parameters;

    public ImageUploadTask(Context context, File image, ContentValues parameters) {
        this.context = context;
        this.image = image;
        this.parameters = parameters;
    }

    @Override
    public void subscribe(ObservableEmitter<ResultData> emitter) {
        ChattingApi.Companion.sendChattingPhoto(context, image, parameters, emitter);
    }
}

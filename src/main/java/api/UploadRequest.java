/*
 * Observable source for one photo upload. It holds the address, context, photo type, extra fields
 * and file, and each subscription hands them, with the emitter, to ChattingApi.sendPhoto on a
 * background thread. Results reach the subscriber only through what sendPhoto does with that
 * emitter.
 */
package api;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;

public final class UploadRequest implements ObservableOnSubscribe<ResultData> {

    public final PhotoType photoType;

    public final ContentValues parameters;

    public final File imageData;

    public final HttpMethod methodType;
    public final Context context;
    public final String url;

    public UploadRequest(String url, Context context, PhotoType photoType, ContentValues parameters, File imageData) {
        this.url = url;
        this.context = context;
        this.photoType = photoType;
        this.parameters = parameters;
        this.imageData = imageData;
        // Always POST; the constructor takes no method.
        this.methodType = HttpMethod.POST;
    }

    @Override // io.reactivex.rxjava3.core.ObservableOnSubscribe
    public final void subscribe(final ObservableEmitter<ResultData> emitter) {
        // The upload runs off the calling thread and reports through the emitter
        AsyncTask.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // AsyncTask.execute uses the shared serial executor, so uploads queue behind other
                // such tasks in the process.
                ChattingApi.Companion.sendPhoto(url, context, photoType, parameters, imageData, emitter, methodType);
            }
        });
    }
}

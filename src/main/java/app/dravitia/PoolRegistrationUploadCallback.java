/*
 * Continues pool registration with a photo upload, or reports a failure, depending on the index.
 * With index 0, a 200 response from the previous step uploads the file at profilePhotoPath as the
 * main profile image. The upload runs on the io scheduler and delivers results on the main thread,
 * and other statuses show the error. Any other index treats the value as a Throwable and shows
 * either a network message or the exception's own text.
 */
package app.dravitia;

import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.content.ContentValues;
import android.content.Context;
import android.system.ErrnoException;

import com.dorredor.faceting.R;
import com.dorredor.faceting.draviTia.PoolRegistrationActivity;

import api.PhotoType;
import api.ResultData;
import api.UploadRequest;

import app.callback.CallbackDispatcher;
import app.callback.ResultCallback;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoolRegistrationUploadCallback implements Consumer {

    /**
     * 0 chains the upload, and any other value makes this instance the error handler.
     */
    public final int index;

    public final PoolRegistrationActivity activity;

    @Override
    public final void accept(Object object) throws JSONException {
        switch (this.index) {
            case 0: {
                PoolRegistrationActivity poolRegistrationActivity = this.activity;
                ResultData resultData = (ResultData) object;
                if (resultData.statusCode == 200) {
                    // The path is built from the activity's own user id. For example, 42 gives
                    // /api/v1.0/users/42/img.
                    String path = String.format("/api/v1.0/users/%d/img",
                            poolRegistrationActivity.getUserSeqId());
                    // img_info carries a JSON array with one entry that marks image 1, named
                    // profile.jpg, as the main image. The array is serialised to a string for the
                    // form field.
                    JSONArray imageInfo = new JSONArray();
                    JSONObject image = new JSONObject();
                    image.put("img_num", "1");
                    image.put("img_name", "profile.jpg");
                    image.put("img_main", "Y");
                    imageInfo.put(image);
                    ContentValues contentValues = new ContentValues();
                    PhotoType photoType = PhotoType.Profile;
                    contentValues.put("img_type", "0001070201");
                    contentValues.put("img_info", imageInfo.toString());
                    CompositeDisposable disposables = poolRegistrationActivity.disposables;
                    Context applicationContext = poolRegistrationActivity.getApplicationContext();
                    // A null profilePhotoPath makes new File throw NullPointerException.
                    File file = new File(poolRegistrationActivity.profilePhotoPath);
                    UploadRequest uploadRequest = new UploadRequest(path, applicationContext, photoType, contentValues, file);
                    // The subscription is added to the activity's CompositeDisposable, so
                    // disposing that composite cancels the upload. Success goes to
                    // CallbackDispatcher with 12, errors go to ResultCallback with 6, and
                    // completion does nothing.
                    disposables.add(Observable.create(uploadRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CallbackDispatcher(poolRegistrationActivity, 12), new ResultCallback(poolRegistrationActivity, 6), Functions.EMPTY_ACTION));
                } else {
                    poolRegistrationActivity.showResultError(resultData);
                }
                return;
            }
        }
        PoolRegistrationActivity poolRegistrationActivity = this.activity;
        Throwable throwable = (Throwable) object;
        String message;
        // SocketTimeoutException is listed on its own because it is not a SocketException
        // subclass. Example: a timeout shows the network-connection string, while an
        // IllegalStateException with message "bad" shows "bad".
        if (throwable instanceof ErrnoException || throwable instanceof SocketException || throwable instanceof SocketTimeoutException || throwable instanceof SSLException) {
            message = poolRegistrationActivity.getString(R.string.error_network_connection);
        } else {
            message = throwable.getLocalizedMessage();
            // An exception with no message shows the plain error title's text.
            if (message == null) message = poolRegistrationActivity.getString(R.string.error);
        }
        poolRegistrationActivity.showError(message, null, null);
    }

    public PoolRegistrationUploadCallback(PoolRegistrationActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }
}

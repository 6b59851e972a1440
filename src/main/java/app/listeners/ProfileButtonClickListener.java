/*
 * Handles taps on the profile screen's main buttons, picked by a button number fixed at
 * construction: like or chat, save, tag chat, and for any other number the profile menu. Likes and
 * profile photo uploads run as RxJava requests on the io scheduler, with results delivered on the
 * main thread. Each subscription is added to the activity's compositeDisposable so it can be
 * disposed along with the screen. Responses go to ProfileResponseHandler and TaskHandler, which
 * act on the same activity.
 */
package app.listeners;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.menu.MenuActivity;
import com.dorredor.faceting.user.ProfileActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiEndpoint;
import api.ChattingApi;
import api.ContentType;
import api.HttpMethod;
import api.PhotoType;
import api.UploadRequest;
import app.transport.TaskHandler;

public final class ProfileButtonClickListener implements View.OnClickListener {
    public final int button;
    public final ProfileActivity profileActivity;

    @Override
    public final void onClick(View view) {
        int draviTiaStatus;
        ContentValues contentValues;
        try {
        switch (button) {
            case 0:
                // Tapping this button on one's own profile does nothing; a missing user or a null
                // userSeqId counts as someone else's profile.
                boolean isOwnProfile = (profileActivity.matchUserInfo != null) ?
                        (profileActivity.matchUserInfo.userSeqId != null
                                && profileActivity.matchUserInfo.userSeqId == profileActivity.getUserSeqId()) : false;
                if (!isOwnProfile) {
                    // With no loaded user the status is taken as 0, which leads to openChatRoom
                    // below.
                    draviTiaStatus = (profileActivity.matchUserInfo != null) ?
                            profileActivity.matchUserInfo.pairStatus : 0;

                    // Statuses 0 and 3 open the chat room; any other status either returns to a
                    // caller that asked for that or sends a like.
                    if(draviTiaStatus != 0 && draviTiaStatus != 3) {
                        // When the screen was started with needFinish set, it hands its own intent
                        // back with RESULT_OK and closes instead of sending the like itself.
                        if (profileActivity.getIntent().getBooleanExtra("needFinish", false)) {
                            profileActivity.setResult(Activity.RESULT_OK, profileActivity.getIntent());
                            profileActivity.finish();
                        } else {
                            // ProfileResponseHandler type 1 closes this progress dialog when the
                            // like response arrives; the request is a PUT to DraviTiaNice carrying
                            // the viewed user's id as opseqid.
                            profileActivity.showDialogFragment();
                            contentValues = new ContentValues();
                            contentValues.put("opseqid", profileActivity.matchUserInfo.userSeqId);
                            profileActivity.compositeDisposable.add(ChattingApi.Companion
                            .createRequest(profileActivity, ApiEndpoint.DraviTiaNice, HttpMethod.PUT, contentValues)
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ProfileResponseHandler(profileActivity, 1)));
                        }
                    } else {
                        profileActivity.openChatRoom();
                    }
                }
                break;

            case 1:
                // The age check reads the displayed birth date text, so a date picked but not yet
                // stored is what counts: 18 passes, while 17 gets the too-young error.
                profileActivity.showDialogFragment();
                boolean isAdult = (profileActivity.calculateAge(((TextView) profileActivity.findCachedViewById(R.id.profile_detail_birth)).getText().toString()) >= 18);
                if (!isAdult) {
                    String tooYoungMessage = profileActivity.getString(R.string.error_too_young);
                    profileActivity.showError(tooYoungMessage, null, null);
                } else if (profileActivity.profilePhotoChanged || profileActivity.draviTiaPhotoChanged) {
                    // Only one upload starts per tap. A changed profile photo is uploaded first,
                    // and only when it is unchanged does a changed DraviTia photo go through
                    // uploadDraviTiaPhoto; with no photo changes the profile is saved directly.
                    if (profileActivity.profilePhotoChanged) {
                        String urlFormat = "/api/v1.0/users/%d/img";
                        Object[] args = new Object[]{profileActivity.getUserSeqId()};
                        // For a user seq id of 42 this yields "/api/v1.0/users/42/img".
                        String url = String.format(urlFormat, args);

                        // The image info is a JSON array with one entry that marks image 1, named
                        // profile.jpg, as the main image. JSONObject.put can throw the checked
                        // JSONException that the catch below passes on.
                        JSONArray photoInfo = new JSONArray();
                        JSONObject photoItem = new JSONObject();
                        photoItem.put("img_num", "1");
                        photoItem.put("img_name", "profile.jpg");
                        photoItem.put("img_main", "Y");
                        photoInfo.put(photoItem);
                        contentValues = new ContentValues();
                        PhotoType uploadPhotoType = PhotoType.Profile;
                        contentValues.put("img_type", "0001070201");
                        contentValues.put("img_info", photoInfo.toString());

                        CompositeDisposable compositeDisposable = profileActivity.compositeDisposable;
                        Context applicationContext = profileActivity.getApplicationContext();
                        File imgFile = new File(profileActivity.profilePhotoPath);
                        // The local file at profilePhotoPath is handed to UploadRequest together
                        // with the form fields built above.
                        UploadRequest request = new UploadRequest(url, applicationContext, uploadPhotoType, contentValues, imgFile);
                        Observable observable = Observable.create(request)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                        // Each emitted value goes to TaskHandler type 12, and any error goes to
                        // ProfileResponseHandler type 2, whose default branch shows it as a
                        // network or generic error; completion does nothing.
                        TaskHandler onSuccess = new TaskHandler(profileActivity, 12);
                        ProfileResponseHandler onError = new ProfileResponseHandler(profileActivity, 2);
                        Action onComplete = Functions.EMPTY_ACTION;
                        // An explicit LambdaObserver is subscribed and then added to
                        // compositeDisposable, so the upload can be disposed with the activity's
                        // other requests.
                        LambdaObserver subscription = new LambdaObserver<>(onSuccess, onError, onComplete, Functions.emptyConsumer());
                        observable.subscribe(subscription);
                        compositeDisposable.add(subscription);
                    } else {
                        profileActivity.uploadDraviTiaPhoto();
                    }
                } else {
                    profileActivity.saveProfile();
                }
                break;
            case 2:
                // The tag chat room is opened for a result under getEditRequestCode.
                Intent intent = new Intent(profileActivity, ChattingActivity.class);
                intent.putExtra("roomType", ContentType.Tag);
                profileActivity.startActivityForResult(intent, profileActivity.getEditRequestCode());

                return;
            default:
                // Any button number above 2 opens the profile alert menu and passes the viewed
                // user's info.
                Intent menuIntent = new Intent(profileActivity, MenuActivity.class);
                menuIntent.putExtra("menuType", MenuActivity.AlertMenu.Profile);
                menuIntent.putExtra("userInfo", profileActivity.matchUserInfo);
                profileActivity.startActivity(menuIntent);
        }
        } catch (Throwable thrown) {
            // Checked exceptions from building the photo info pass through unchanged
            throw sneakyThrow(thrown);
        }
    }

    public ProfileButtonClickListener(ProfileActivity activity, int button) {
        this.button = button;
        profileActivity = activity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Drives the photo steps of a pool registration. The user picks an image from the gallery or takes
 * one with the camera, the image goes through a preview screen, and the returned file path is
 * stored as either the profile photo or the DraviTia photo. Request codes tie each
 * startActivityForResult call to its branch in onActivityResult, and a dialog fragment shown
 * before each launch is dismissed at the end of that method. When the activity is started with an
 * editPhotoMode extra other than None, it returns the chosen paths to its caller and finishes
 * instead of updating its fragment. It also submits extra profile details with a PUT and starts a
 * Facebook login or profile fetch.
 */
package com.dorredor.faceting.draviTia;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

import app.listeners.UserInfo;

import com.facebook.login.LoginManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;

import java.util.Collections;

import api.BodyFormat;
import api.HttpMethod;
import api.PhotoType;

import sa.ApiRequest;

import poolcallbacks.FacebookLoginCallback;
import app.dravitia.PoolRegistrationCallback;
import app.dravitia.PoolRegistrationUploadCallback;

import app.melvavex.AddUserPhotoFragment;
import app.melvavex.AdditionalInfoFragment;

import app.billing.ClickDispatcher;

import app.callbacks.TaskRunner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class PoolRegistrationActivity extends AtLastActivity implements AddUserPhotoFragment.AddUserPhotoListener, AdditionalInfoFragment.AdditionalInfoListener {
    public LinkedHashMap viewsById;
    /**
     * onActivityResult dispatches on these three request codes, so they must stay distinct within
     * this activity.
     */
    public final int REQUEST_IMAGE_CAPTURE = 5849;
    public final int REQUEST_PICK_IMAGE = 5850;
    public final int REQUEST_PREVIEW_IMAGE = 5851;
    /**
     * Absolute path of the file most recently made by createImageFile; it is read when the capture
     * result arrives.
     */
    public String imagePath;
    public String profilePhotoPath;
    public String draviTiaPhotoPath;
    /**
     * Chooses which slot a previewed path fills. It starts as Profile and becomes DraviTia only
     * through the edit-mode branch in onCreate.
     */
    public PhotoType currentPhotoType;
    /**
     * None means normal registration. Any other value comes from the launching intent and makes
     * preview results go back to the caller.
     */
    public PhotoType editPhotoMode;
    public UserInfo profileInfo;
    public final CompositeDisposable disposables;
    public CallbackManager callbackManager;

    public PoolRegistrationActivity() {
        this.viewsById = new LinkedHashMap();
        this.currentPhotoType = PhotoType.Profile;
        this.editPhotoMode = PhotoType.None;
        this.disposables = new CompositeDisposable();
    }

    @Override
    public final void onAlbumClick() {
        // The dialog stays up until onActivityResult dismisses it.
        showDialogFragment();
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, this.REQUEST_PICK_IMAGE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment;
        String selectedPath = null;
        super.onActivityResult(requestCode, resultCode, data);
        File file;
        if (requestCode == this.REQUEST_IMAGE_CAPTURE) {
            // imagePath was set by createImageFile just before the capture started.
            if (resultCode == RESULT_OK && this.imagePath != null) {
                Intent previewIntent = new Intent(this, PreviewActivity.class);
                String capturedPath = this.imagePath;
                if (capturedPath != null) {
                    file = new File(capturedPath);
                } else {
                    file = null;
                }
                // Only an existing, non-empty file is previewed. createTempFile made the file
                // empty, so a capture that wrote nothing starts no preview, and the dialog is just
                // dismissed below.
                if (file != null && file.exists() && file.length() > 0) {
                    previewIntent.putExtra("image", Uri.fromFile(file));
                    startActivityForResult(previewIntent, this.REQUEST_PREVIEW_IMAGE);
                }
            }
        } else if (requestCode == this.REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                Intent previewIntent = new Intent(this, PreviewActivity.class);
                // A null data intent sends a null image extra to the preview.
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                previewIntent.putExtra("image", uri);
                startActivityForResult(previewIntent, this.REQUEST_PREVIEW_IMAGE);
            }
        } else if (requestCode != this.REQUEST_PREVIEW_IMAGE) {
        } else {
            if (resultCode == RESULT_OK) {
                String previewPath;
                if (data != null) {
                    previewPath = data.getStringExtra("imagePath");
                    if (previewPath != null) {
                        // The path fills the slot chosen by currentPhotoType, and selectedPath is
                        // set in either case for the fragment update below.
                        if (this.currentPhotoType == PhotoType.Profile) {
                            this.profilePhotoPath = previewPath;
                        } else if (this.currentPhotoType == PhotoType.DraviTia) {
                            this.draviTiaPhotoPath = previewPath;
                        }
                        selectedPath = previewPath;
                    }
                }
                // In edit mode the launching data is sent back as the result, with the known
                // paths added. Its original extras, such as editPhotoMode and imageUrl, go back
                // with it.
                if (this.editPhotoMode != PhotoType.None) {
                    if (this.profilePhotoPath != null) {
                        getIntent().putExtra("profilePhotoPath", this.profilePhotoPath);
                    }
                    if (this.draviTiaPhotoPath != null) {
                        getIntent().putExtra("draviTiaPhotoPath", this.draviTiaPhotoPath);
                    }
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    // The fragment is updated only when the container currently holds an
                    // AddUserPhotoFragment. selectedPath is null when the preview returned no
                    // path.
                    fragment = getSupportFragmentManager().findFragmentById(R.id.pool_registration_container);
                    if (fragment instanceof AddUserPhotoFragment) {
                        ((AddUserPhotoFragment) fragment).setPhotoUrl(selectedPath);
                    }
                }
            } else {
                // On a cancelled preview, selectedPath is still null, so the fragment is given
                // null.
                fragment = getSupportFragmentManager().findFragmentById(R.id.pool_registration_container);
                if (fragment instanceof AddUserPhotoFragment) {
                    ((AddUserPhotoFragment) fragment).setPhotoUrl(selectedPath);
                }
            }
        }
        // Runs for every request code, including codes not listed above, and closes the dialog
        // opened before the launch.
        dismissDialogFragment();
    }

    public final File createImageFile() throws IOException {
        // The name prefix has the form JPEG_yyyyMMdd_HHmmss_, and createTempFile appends its own
        // random part and .jpg, so two captures in the same second still get distinct files. If
        // getExternalFilesDir returns null, createTempFile uses the system temporary directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String prefix = "JPEG_" + timeStamp + '_';
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(prefix, ".jpg", externalFilesDir);
        // Stored before returning, because onActivityResult reads the capture from this path
        // rather than from the result intent.
        this.imagePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    @Override
    public final void onCameraClick() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Checks that some activity can handle image capture before the dialog is shown, so no
        // dialog opens when no camera app exists.
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() > 0) {
            showDialogFragment();
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (captureIntent.resolveActivity(getPackageManager()) != null) {
                File file = null;
                try {
                    file = createImageFile();
                } catch (IOException e) {
                    // no capture is started without a target file
                    dismissDialogFragment();
                }
                if (file != null) {
                    // The authority passed is the package name, so a FileProvider with that same
                    // authority must be declared, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName(), file);
                    // "output" is the MediaStore.EXTRA_OUTPUT key, which tells the camera app to
                    // write the image to this Uri.
                    captureIntent.putExtra("output", uri);
                    startActivityForResult(captureIntent, this.REQUEST_IMAGE_CAPTURE);
                }
            }
        }
    }

    @Override
    public final void onAdditionalInfoSubmitted(UserInfo userInfo) {
        showDialogFragment();
        // Kept in a field and then read back with null checks, so a null userInfo sends null job
        // and description values.
        this.profileInfo = userInfo;
        StringBuilder builder = new StringBuilder("https://www.server.example:11512");
        String url = builder.append(String.format("/api/v1.0/users/%d/addinfo", getUserSeqId())).toString();
        ContentValues contentValues = new ContentValues();
        UserInfo userInfo2 = this.profileInfo;
        String description = null;
        contentValues.put("job", userInfo2 != null ? userInfo2.job : null);
        UserInfo userInfo3 = this.profileInfo;
        if (userInfo3 != null) {
            description = userInfo3.description;
        }
        contentValues.put("description", description);
        contentValues.put("instagram", "N");
        contentValues.put("instagramtoken", "");
        contentValues.put("instagramid", "");
        contentValues.put("instagramusername", "");
        CompositeDisposable disposableBag = this.disposables;
        HttpMethod httpMethod = HttpMethod.PUT;
        BodyFormat bodyFormat = BodyFormat.UrlEncoded;
        ApiRequest toApiRequest = new ApiRequest(this, contentValues, httpMethod, url, bodyFormat);
        // Uses the same I/O-to-main-thread pipeline as the other requests, and the subscription
        // joins disposables so that onDestroy cancels it.
        disposableBag.add(Observable.create(toApiRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new PoolRegistrationUploadCallback(this, 0)));
    }

    @Override
    public final void onFacebookClick() {
        showDialogFragment();
        // A current token that has not expired skips the login and fetches the profile at once. A
        // missing or expired token starts a login that asks for the public_profile permission.
        AccessToken loginToken = AccessToken.getCurrentAccessToken();
        if (loginToken != null) {
            if (!loginToken.isExpired()) {
                fetchFacebookProfile(loginToken);
                return;
            }
        }
        LoginManager loginController = LoginManager.getInstance();
        loginController.logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    public final void fetchFacebookProfile(AccessToken loginToken) {
        PoolRegistrationCallback poolRegistrationCallback = new PoolRegistrationCallback(this);
        GraphRequest profileRequest = GraphRequest.newMeRequest(loginToken, poolRegistrationCallback);
        Bundle bundle = new Bundle();
        // The Graph request for the current user asks only for these four fields, and its response
        // goes to PoolRegistrationCallback. executeAsync returns at once.
        bundle.putString("fields", "id,name,email,picture");
        profileRequest.setParameters(bundle);
        profileRequest.executeAsync();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pool_registration);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        ((TextView) findCachedView(R.id.toolbar_image_title)).setText(getString(R.string.add_user_profile_photo));
        ((ImageButton) findCachedView(R.id.toolbar_image_right)).setImageResource(R.drawable.ic_registration_next);
        ((ImageButton) findCachedView(R.id.toolbar_image_right)).setOnClickListener(new ClickDispatcher(this, 1));
        ((ImageButton) findCachedView(R.id.toolbar_image_right)).post(new TaskRunner(this, 2));
        // The callback manager and the login callback are registered here, before the user can
        // trigger onFacebookClick.
        this.callbackManager = CallbackManager.Factory.create();
        LoginManager loginController = LoginManager.getInstance();
        loginController.registerCallback(this.callbackManager, new FacebookLoginCallback(this));
        // A missing extra, or one that is not a PhotoType, becomes None, so a plain launch runs
        // normal registration.
        Serializable serializableExtra = getIntent().getSerializableExtra("editPhotoMode");
        PhotoType photoType = null;
        if (serializableExtra instanceof PhotoType) {
            photoType = (PhotoType) serializableExtra;
        }
        if (photoType == null) {
            photoType = PhotoType.None;
        }
        this.editPhotoMode = photoType;
        String stringExtra = getIntent().getStringExtra("imageUrl");
        // Dispatch is by ordinal, so the order of the PhotoType constants matters. Ordinals 0 and
        // 1 show the profile photo step, ordinal 2 switches currentPhotoType to DraviTia and sets
        // its own title, and any other ordinal shows no fragment.
        switch (this.editPhotoMode.ordinal()) {
            case 0:
            case 1:
                replaceFragment(R.id.pool_registration_container,
                        AddUserPhotoFragment.Companion.newInstance(PhotoType.Profile, stringExtra),
                        getString(R.string.add_user_profile_photo));
                return;
            case 2:
                this.currentPhotoType = PhotoType.DraviTia;
                replaceFragment(R.id.pool_registration_container,
                        AddUserPhotoFragment.Companion.newInstance(this.currentPhotoType, stringExtra),
                        getString(R.string.add_user_dating_pool_photo));
                ((TextView) findCachedView(R.id.toolbar_image_title)).setText(getString(R.string.add_user_dating_pool_photo));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDestroy() {
        // Disposing before super.onDestroy stops the pending PUT from delivering to a destroyed
        // activity.
        this.disposables.dispose();
        super.onDestroy();
    }

    @Override
    public final View findCachedView(int viewId) {
        Map map = this.viewsById;
        View view = (View) map.get(Integer.valueOf(viewId));
        // Only views that are found are cached, so a missing id is looked up again on each call.
        if (view == null) {
            view = findViewById(viewId);
            if (view != null) {
                map.put(Integer.valueOf(viewId), view);
            } else {
                view = null;
            }
        }
        return view;
    }
}

/*
 * Runs the sign-in and sign-up flow: it swaps the sign-in, email-login, password-reset, sign-up
 * and pool-configure fragments into one container and receives their listener callbacks. Email
 * login goes to signInWithChannel. Facebook login goes through the SDK and then to
 * requestFacebookProfile. The Apple dialog answers through onResult, which calls
 * signInWithSocialLogin. Sign-up details are checked in onLocationSelected and kept in
 * userProfile, and onConfigLoaded later posts them in one request. Each ChattingApi request runs
 * on the io scheduler, is delivered on the main thread and is added to disposables, which
 * onDestroy disposes.
 */
package com.dorredor.faceting.intro;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

import api.ApiEndpoint;
import api.ChattingApi;
import api.HttpMethod;
import api.LoginType;

import app.callback.MultiCallback;
import app.callback.ResponseHandler;
import app.callbacks.DispatchCallback;
import chatting.SignInChannelConsumer;
import app.events.DataConverters;
import app.signin.SignInCallback;
import com.auth0.android.jwt.JWT;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import androidx.appcompat.app.ActionBar;
import java.util.Arrays;
import app.dravitia.MultiClickListener;
import app.listeners.UserInfo;
import app.ui.screen.EmailLoginFragment;
import app.ui.screen.PasswordResetFragment;
import app.ui.screen.PoolConfigureFragment;
import app.ui.screen.SignInFragment;
import screen.SignUpFragment;
import app.ui.screen.UserDetailFragment;
import app.signin.AppleSignInDialog;
import app.signin.AuthCallback;
import app.signin.SignInTokenCallback;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Implements every fragment listener plus AuthCallback, so the fragments and the Apple dialog all
 * report straight to this activity.
 */
public final class SignInUpActivity extends AtLastActivity implements SignInFragment.SignInListener,
        EmailLoginFragment.EmailLoginListener, PasswordResetFragment.PasswordResetListener,
        SignUpFragment.SignUpListener, UserDetailFragment.LocationSelectedListener,
        PoolConfigureFragment.ConfigureListener, AuthCallback {
    public boolean hasPendingFacebookLogin;
    /**
     * Created in onCreate and registered with LoginManager; onActivityResult routes Facebook
     * results through it, so it stays null until onCreate has run.
     */
    public CallbackManager callbackManager;
    /**
     * Created on the first onSignInClicked and reused afterwards, with its auth page reloaded on
     * each later click.
     */
    public AppleSignInDialog loadingDialog;
    public boolean isFacebookLoginInProgress;
    /**
     * Sign-up profile, set by onLocationSelected after the age check or created by onResult for
     * the Apple path, and read field by field in onConfigLoaded; null until one of those runs.
     */
    public UserInfo userProfile;
    /**
     * View cache keyed by id, filled lazily by _$_findCachedViewById.
     */
    public LinkedHashMap _$_findViewCache;
    /**
     * Collects every ChattingApi subscription so that onDestroy can cancel them together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public SignInUpActivity() {
        super();
        _$_findViewCache = new LinkedHashMap<>();
    }

    /**
     * Asks the Graph API for the user's id, name, email and picture using the given token. The
     * request runs asynchronously, and its reply goes to a DispatchCallback that holds the token
     * and this activity.
     */
    public final void requestFacebookProfile(AccessToken accessToken) {
        DispatchCallback callback = new DispatchCallback(accessToken, this, 6);
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, callback);
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,name,email,picture");
        graphRequest.setParameters(bundle);
        graphRequest.executeAsync();
    }

    /**
     * Sends a PUT to Login with the channel id and token plus the mapped language; for email login
     * these are the address and password. Replies go to SignInChannelConsumer with the login type
     * and credentials, and errors go to DataConverters.ERROR_LOG.
     */
    public final void signInWithChannel(String channelId, String channelToken, LoginType loginType) {
        // The stored app language, or en when none has been saved.
        SharedPreferences sharedPreferences = getSharedPreferences("AtLast", 0);
        String lang = sharedPreferences.getString("Locale.Helper.Selected.Language", "en");
        sharedPreferences.getString("Locale.Helper.Selected.Country", "US");
        // Map the selected app language to the server's language code
        String countryCode = "EN";
        // Any other language keeps "EN".
        switch (lang) {
            case "en":
                countryCode = "EN";
                break;
            // Language code in is sent as ID, for example when Indonesian is selected.
            case "in":
                countryCode = "ID";
                break;
            case "ko":
                countryCode = "KR";
                break;
        }
        ContentValues values = new ContentValues();
        values.put("client_id", "YOUR_CLIENT_ID");
        // loginType.code tells the server which channel the credentials belong to.
        values.put("channel_type", loginType.code);
        values.put("channel_id", channelId);
        values.put("channel_token", channelToken);
        values.put("language", countryCode);
        // The request runs on the io scheduler and is observed on the main thread. The
        // subscription is kept in disposables.
        disposables.add(ChattingApi.Companion.createRequest(this, ApiEndpoint.Login, HttpMethod.PUT, values)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SignInChannelConsumer(loginType, this, channelId, channelToken),
                        DataConverters.ERROR_LOG, Functions.EMPTY_ACTION));
    }

    /**
     * Posts user id, token, the fixed os value and login type to SocialLogin. The observer is
     * built by hand so that success goes to MultiCallback with the login type and errors go to
     * SignInCallback, not to a logger.
     */
    public final void signInWithSocialLogin(String userId, String token, LoginType loginType) {
        ContentValues values = new ContentValues();
        values.put("client_id", "YOUR_CLIENT_ID");
        values.put("userId", userId);
        values.put("token", token);
        values.put("os", "0001030202");
        values.put("loginType", loginType.code);
        CompositeDisposable disposables = this.disposables;
        Observable request = ChattingApi.Companion.createRequest(this, ApiEndpoint.SocialLogin, HttpMethod.POST, values)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        MultiCallback onSuccess = new MultiCallback(this, loginType, 5);
        SignInCallback onError = new SignInCallback(this, 0);
        // Subscribing first and then adding the observer to disposables ties this request to
        // onDestroy, like the chained subscribe calls elsewhere.
        LambdaObserver observer = new LambdaObserver<>(onSuccess, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        request.subscribe(observer);
        disposables.add(observer);
    }

    /**
     * Handles the Apple dialog's JSON reply: the subject of the JWT in token becomes the user id,
     * and code is sent as the social token. A token with no subject is ignored. Missing keys or a
     * malformed token throw, and sneakyThrow rethrows them unwrapped.
     */
    @Override
    public final void onResult(JSONObject response) {
        try {
            String code = response.getString("code");
            String token = response.getString("token");
            String subject = new JWT(token).getSubject();
            if (subject != null) {
                // A new profile lets channelType be recorded for a later sign-up; an existing
                // profile keeps its other fields.
                if (this.userProfile == null) {
                    this.userProfile = new UserInfo(-1);
                }
                UserInfo userInfo = this.userProfile;
                if (userInfo != null) {
                    userInfo.channelType = "0000000107";
                }
                signInWithSocialLogin(subject, code, LoginType.Apple);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A null or empty email shows an error dialog. Otherwise the dialog fragment is shown and the
     * email is sent to FindPw as a GET, with SignInCallback handling the reply.
     */
    @Override
    public final void onResetRequested(String email) {
        if (email == null || email.length() == 0) {
            showDialogByResIds(R.string.error, R.string.error_empty_input, null, null, null);
        } else {
            showDialogFragment();
            ContentValues contentValues = new ContentValues();
            contentValues.put("email", email);
            this.disposables.add(ChattingApi.Companion.createRequest(this, ApiEndpoint.FindPw, HttpMethod.GET, contentValues)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SignInCallback(this, 1)));
        }
    }

    /**
     * Passes activity results to the Facebook callback manager, so LoginManager sees the login
     * outcome and SignInTokenCallback runs. The superclass then receives the same result.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cast relies on CallbackManager.Factory.create returning a CallbackManagerImpl.
        CallbackManagerImpl callbackManager = (CallbackManagerImpl) this.callbackManager;
        if (callbackManager != null) {
            // Dispatch to the callback registered for this request code, else to the static ones
            CallbackManagerImpl.Callback callback = callbackManager.callbacks.get(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            } else {
                Integer key = requestCode;
                CallbackManagerImpl.Callback staticCallback;
                // staticCallbacks is shared across instances, so it is read under the class lock.
                synchronized (CallbackManagerImpl.class) {
                    staticCallback = CallbackManagerImpl.staticCallbacks.get(key);
                }
                if (staticCallback != null) {
                    staticCallback.onActivityResult(resultCode, data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the action bar and sets up the toolbar's left button and title. It then registers the
     * Facebook login callback before any login can start, and shows SignInFragment as the first
     * screen.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sign_in_up);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        ((Button) _$_findCachedViewById(R.id.toolbar_text_left)).setText(R.string.language);
        ((Button) _$_findCachedViewById(R.id.toolbar_text_left)).setTextColor(ContextCompat.getColor(this, R.color.link));
        ((Button) _$_findCachedViewById(R.id.toolbar_text_left)).setOnClickListener(new MultiClickListener(this, 3));
        TextView textView = (TextView) _$_findCachedViewById(R.id.toolbar_text_title);
        textView.setText(R.string.login);
        // Must exist before registerCallback and before any Facebook login, since onActivityResult
        // dispatches through it.
        this.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(this.callbackManager, new SignInTokenCallback(this));
        replaceFragment(R.id.sign_in_sign_up_container, new SignInFragment(), getString(R.string.login));
    }

    /**
     * Final sign-up step, called with PoolConfigureFragment's config. It posts the profile,
     * language and channel fields to SignUp and gives the config to ResponseHandler for the reply.
     * Each profile field is sent as null when userProfile is null.
     */
    @Override
    public final void onConfigLoaded(JSONObject config) {
        showDialogFragment();
        SharedPreferences sharedPreferences = getSharedPreferences("AtLast", 0);
        // Same mapping as signInWithChannel: ko is sent as KR, in as ID, and anything else as EN.
        String lang = sharedPreferences.getString("Locale.Helper.Selected.Language", "en");
        sharedPreferences.getString("Locale.Helper.Selected.Country", "US");
        String countryCode = "EN"; // Default
        switch (lang) {
            case "en":
                countryCode = "EN";
                break;
            case "in":
                countryCode = "ID";
                break;
            case "ko":
                countryCode = "KR";
                break;
        }

        ContentValues value = new ContentValues();
        UserInfo userInfo = this.userProfile;
        value.put("username", userInfo != null ? userInfo.username : null);

        UserInfo userInfo2 = this.userProfile;
        Date birthDate = userInfo2 != null ? userInfo2.birthDate : null;
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // A missing birth date falls back to the current date; the pattern gives eight digits,
        // year then month then day.
        String dob = simpleDate.format(birthDate != null ? birthDate : new Date());
        value.put("birthday", dob);

        UserInfo userInfo3 = this.userProfile;
        value.put("gender", userInfo3 != null ? userInfo3.gender : null);

        UserInfo userInfo4 = this.userProfile;
        value.put("location", userInfo4 != null ? userInfo4.location : null);

        UserInfo userInfo5 = this.userProfile;
        value.put("latitude", userInfo5 != null ? userInfo5.latitude : null);

        UserInfo userInfo6 = this.userProfile;
        value.put("longitude", userInfo6 != null ? userInfo6.longitude : null);

        value.put("language", countryCode);
        value.put("client_id", "YOUR_CLIENT_ID");

        // The channel fields carry over from an earlier channel sign-in, such as channelType set
        // in onResult; they are null when nothing set them.
        UserInfo userInfo7 = this.userProfile;
        value.put("channel_type", userInfo7 != null ? userInfo7.channelType : null);

        UserInfo userInfo8 = this.userProfile;
        value.put("channel_id", userInfo8 != null ? userInfo8.channelId : null);

        UserInfo userInfo9 = this.userProfile;
        value.put("channel_token", userInfo9 != null ? userInfo9.channelToken : null);

        disposables.add(ChattingApi.Companion.createRequest(this, ApiEndpoint.SignUp, HttpMethod.POST, value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseHandler(this, config, 3)));
    }

    /**
     * Validates sign-up details: username, gender and location must be set, and the user must be
     * at least 18 today. Only then is userInfo kept and PoolConfigureFragment shown. A null
     * userInfo does nothing, and a missing birth date counts as under age.
     */
    @Override
    public final void onLocationSelected(UserInfo userInfo) {
        if (userInfo != null) {
            if (userInfo.username == null || userInfo.gender == null || userInfo.location == null) {
                showDialogByResIds(R.string.error, R.string.error_empty_input, null, null, null);
                return;
            }
            Date birthDate = userInfo.birthDate;
            boolean isAdult = false;
            if (birthDate != null) {
                Calendar birthCalendar = Calendar.getInstance();
                birthCalendar.setTime(birthDate);
                Calendar todayCalendar = Calendar.getInstance();
                // Example: birth on day 200 of a year 30 years back, with today on day 150, gives
                // 30, then 29 because the birthday has not come yet this year.
                int userAge = todayCalendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
                // Both days of the year are read in this year, so a leap day shifts neither.
                birthCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR));
                if (todayCalendar.get(Calendar.DAY_OF_YEAR) < birthCalendar.get(Calendar.DAY_OF_YEAR)) {
                    userAge--;
                }
                // A user turning 18 today passes, since the day check only subtracts when today is
                // earlier.
                isAdult = userAge >= 18;
            }
            if (isAdult) {
                this.userProfile = userInfo;
                replaceFragment(R.id.sign_in_sign_up_container, new PoolConfigureFragment(), getString(R.string.pool_configure));
            } else {
                showDialogByResIds(R.string.error, R.string.error_too_young, null, null, null);
            }
        }
    }

    @Override
    public final void onSignUpClicked() {
        replaceFragment(R.id.sign_in_sign_up_container, new SignUpFragment(), getString(R.string.login_sign_up));
    }

    @Override
    public final void signInWithFacebook() {
        this.isFacebookLoginInProgress = true;
        // Same token check as onFacebookLoginClicked, but it also marks the Facebook login as in
        // progress.
        showDialogFragment();
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        // An existing token is reused unless it has expired. Otherwise a login is started asking
        // for public_profile and email.
        if (currentAccessToken == null || currentAccessToken.isExpired()) {
            // The login result returns through onActivityResult and callbackManager to
            // SignInTokenCallback.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(new String[]{"public_profile", "email"}));
        } else {
            requestFacebookProfile(currentAccessToken);
        }
    }

    @Override
    public final void onEmailLoginClicked() {
        replaceFragment(R.id.sign_in_sign_up_container, new EmailLoginFragment(), getString(R.string.login_google_email));
    }

    /**
     * Closes the dialog opened by showDialogFragment.
     */
    @Override
    public final void onReady() {
        dismissDialogFragment();
    }

    @Override
    public final void onPasswordResetRequested() {
        replaceFragment(R.id.sign_in_sign_up_container, new PasswordResetFragment(), getString(R.string.password_set));
    }

    /**
     * Falls back to the text Error when the exception has no localized message.
     */
    @Override
    public final void onError(Exception exception) {
        String localizedMessage = exception.getLocalizedMessage();
        showError(localizedMessage == null ? "Error" : localizedMessage, null, null);
    }

    /**
     * Email login: both fields must be non-empty, otherwise an error dialog appears. The email and
     * password are passed to signInWithChannel as channel id and token.
     */
    @Override
    public final void onLoginRequested(String email, String password) {
        if (email == null || email.length() == 0) {
            showDialogByResIds(R.string.error, R.string.error_empty_input, null, null, null);
        } else if (password == null || password.length() == 0) {
            showDialogByResIds(R.string.error, R.string.error_empty_input, null, null, null);
        } else {
            showDialogFragment();
            signInWithChannel(email, password, LoginType.Email);
        }
    }

    /**
     * The Apple button takes the same path as onSignInClicked.
     */
    @Override
    public final void onAppleLoginClicked() {
        onSignInClicked();
    }

    /**
     * Opens the Apple sign-in dialog. The first call creates it with this activity as its
     * AuthCallback; later calls reload the auth page on the kept instance. Either way it is then
     * shown.
     */
    @Override
    public final void onSignInClicked() {
        showDialogFragment();
        AppleSignInDialog appleSignInDialog = this.loadingDialog;
        if (appleSignInDialog == null) {
            this.loadingDialog = new AppleSignInDialog(this, this);
        } else {
            appleSignInDialog.loadAuthPage();
        }
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Checks the cache first and falls back to findViewById, caching only non-null views, so a
     * missing id is searched again on every call and returns null.
     */
    @Override
    public final View _$_findCachedViewById(int viewId) {
        LinkedHashMap viewCache = this._$_findViewCache;
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view != null) {
                viewCache.put(viewId, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Disposes pending requests before teardown so that their handlers no longer run on a
     * destroyed activity.
     */
    @Override
    public final void onDestroy() {
        this.disposables.dispose();
        super.onDestroy();
    }

    /**
     * Reuses a current, unexpired token by going straight to requestFacebookProfile; otherwise
     * starts an SDK login for public_profile and email.
     */
    @Override
    public final void onFacebookLoginClicked() {
        showDialogFragment();
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken == null || currentAccessToken.isExpired()) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(new String[]{"public_profile", "email"}));
        } else {
            requestFacebookProfile(currentAccessToken);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

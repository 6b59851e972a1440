/*
 * Chooses the first screen at launch: a first run goes to PermissionActivity, a stored refresh
 * token starts a token refresh, and anything else goes to SignInUpActivity. Every route leaves
 * through startAndFinish, which closes the dialog, starts the next activity and finishes this one
 * so back does not return here. clearSessionAndGoToLogin opens sign-in and can remove stored
 * tokens first. Requests sit in disposables until onDestroy.
 */
package com.dorredor.faceting.intro;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.dorredor.faceting.common.AtLastActivity;

import api.ApiEndpoint;
import api.ChattingApi;
import api.HttpMethod;

import app.callbacks.DispatchCallback;

import java.util.LinkedHashMap;

public final class SplashActivity extends AtLastActivity {
    public static final int SPLASH_REQUEST_CODE = 0;
    public boolean isLoggingIn;
    public LinkedHashMap _$_findViewCache;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public SplashActivity() {
        super();
        _$_findViewCache = new LinkedHashMap<>();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("AtLast", 0);
        // The flag defaults to true, so a missing key counts as a first launch; nothing here sets
        // it.
        if (sharedPreferences.getBoolean("IsFirstLaunching", true)) {
            startAndFinish(new Intent(this, PermissionActivity.class));
            return;
        }
        String refreshToken = sharedPreferences.getString("RefreshToken", null);
        if (refreshToken != null) {
            showDialogFragment();
            // The return stops onCreate from also opening sign-in while the refresh is pending;
            // DispatchCallback receives the preferences with the reply.
            refreshSession(sharedPreferences);
            return;
        }
        startAndFinish(new Intent(this, SignInUpActivity.class));
    }

    public final void startAndFinish(Intent intent) {
        dismissDialogFragment();
        startActivity(intent);
        finish();
    }

    public final void refreshSession(SharedPreferences sharedPreferences) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("client_id", "YOUR_CLIENT_ID");
        // Sends the stored LoginType as channel_type together with the refresh token, under the
        // refresh_token grant type.
        contentValues.put("channel_type", sharedPreferences.getString("LoginType", null));
        contentValues.put("refresh_token", sharedPreferences.getString("RefreshToken", null));
        contentValues.put("grant_type", "refresh_token");
        this.disposables.add(ChattingApi.Companion.createRequest(this, ApiEndpoint.Token, HttpMethod.POST, contentValues)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DispatchCallback(this, sharedPreferences, 7)));
    }

    /**
     * When clearTokens is true, both stored tokens are removed before sign-in opens; apply writes
     * them asynchronously.
     */
    public final void clearSessionAndGoToLogin(boolean clearTokens) {
        if (clearTokens) {
            SharedPreferences.Editor editor = getSharedPreferences("AtLast", 0).edit();
            editor.remove("AccessToken");
            editor.remove("RefreshToken");
            editor.apply();
        }
        startAndFinish(new Intent(this, SignInUpActivity.class));
    }

    /**
     * Cache-first lookup; only views that were found are stored, so a missing id returns null each
     * time.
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

    @Override
    public final void onDestroy() {
        this.disposables.dispose();
        super.onDestroy();
    }
}

/*
 * Runs account withdrawal. The screen first shows a withdrawal fragment. When withdrawal starts,
 * an account stored as an email login is asked for its password, and any other account uses the
 * current Facebook access token. A PUT request then sends the login type's code together with that
 * password or token. The request runs on an io thread and delivers its result on the main thread
 * to a dispatcher, and it is held so it is disposed with the activity.
 */
package com.dorredor.faceting.user;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import api.BodyFormat;
import api.HttpMethod;
import api.LoginType;

import app.callback.CallbackDispatcher;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;


import java.util.LinkedHashMap;

import sa.ApiRequest;
import com.facebook.AccessToken;

import withdrawal.PasswordConfirmFragment;
import withdrawal.WithdrawalFragment;

/**
 * 회원 탈퇴 화면
 */

public final class WithdrawalActivity extends AtLastActivity implements WithdrawalFragment.Listener, PasswordConfirmFragment.Listener {

    /**
     * Maps view ids to the views found so far. A view that was not found is not stored, so its id
     * is searched for again later.
     */
    public LinkedHashMap<Integer, View> cachedViews = new LinkedHashMap<>();
    /**
     * Holds each request started by withdrawWithToken, and onDestroy disposes it before
     * super.onDestroy.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public final LoginType getLoginType() {
        // The login type is read from the "AtLast" preferences under the key "LoginType"; when no
        // value is stored, Facebook is also used.
        final SharedPreferences sharedPreferences = getSharedPreferences("AtLast", Context.MODE_PRIVATE);
        final String typeString = sharedPreferences.getString("LoginType", null);

        LoginType loginType = null;
        if (typeString != null) {
            // match the stored code, unknown codes fall back to Facebook
            for (LoginType type : LoginType.values()) {
                if (typeString.equals(type.code)) {
                    loginType = type;
                    break;
                }
            }
        }
        if (loginType == null) {
            loginType = LoginType.Facebook;
        }
        return loginType;
    }

    public final void withdrawWithToken(String token) {
        // make url
        final String format = "/api/v1.0/user/%d/secession";
        // The user's sequence id replaces %d in the path, so each request targets the current
        // user's withdrawal endpoint.
        final String url = "https://www.service.example:11512" + String.format(format, getUserSeqId());

        // body
        final ContentValues body = new ContentValues();
        // For email logins channel_token carries the typed password; for every other type it
        // carries the access token string.
        body.put("channel_type", getLoginType().code);
        body.put("channel_token", token);

        // request
        disposables.add(Observable.create(new ApiRequest(this, body, HttpMethod.PUT, url, BodyFormat.UrlEncoded))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackDispatcher(this, 17))
        );
    }

    @Override
    public final void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_withdrawal);

        final TextView textView = (TextView) findCachedView(R.id.toolbar_text_title);
        textView.setText(getString(R.string.withdrawal));

        // show withdrawal fragment
        replaceFragment(R.id.withdrawal_container, new WithdrawalFragment(), getString(R.string.withdrawal));
    }

    @Override
    public final void startWithdrawal() {
        // Only Email goes on to password confirmation. Every other type, including the Facebook
        // fallback used for unknown codes, sends the current access token directly.
        if (getLoginType() == LoginType.Email) {
            // confirm password
            replaceFragment(R.id.withdrawal_container, new PasswordConfirmFragment(), getString(R.string.confirm_password));
        } else {
            // withdraw with the access token
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            final String token = accessToken.getToken();
            withdrawWithToken(token);
        }
    }

    @Override
    public final void onPasswordConfirmed(String password) {
        // Only a null password is rejected with an error message; any other string, empty
        // included, is sent as the token.
        if(password == null) {
            final String message = getString(R.string.error_empty_input);
            showError(message, null, null);
        } else {
            withdrawWithToken(password);
        }
    }

    // looks a view up once and keeps it for later calls
    @Override
    public final View findCachedView(int id) {
        final LinkedHashMap<Integer, View> cachedViews = this.cachedViews;
        View view = cachedViews.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cachedViews.put(id, view);
            }
        }
        return view;
    }
}

package com.dorredor.faceting.common;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import appcore.CoreApp;

import app.callback.CallbackDispatcher;
import callback.TokenResultHandler;

import com.google.firebase.messaging.FirebaseMessaging;

import disposables.RefreshListener;

import hooks.GlobalHooks;

import instanceid.InstanceIdSource;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import runnables.TokenFetchTask;

import tasks.CompletionSource;
import tasks.PendingResult;

public final class AtLastApplication extends Application {
    public Activity currentActivity;
    public RefreshListener disposables;

    /**
     * Upper-cases the first letter at the start and after each whitespace, and leaves every other
     * character as it is. "hello wORLD" gives "Hello WORLD", "o'neil" gives "O'neil" and "1abc"
     * gives "1Abc". Null or empty input is returned unchanged.
     */
    public final String capitalizeWords(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] toCharArray = str.toCharArray();
        StringBuilder sb = new StringBuilder();
        int i = 1;
        for (char c : toCharArray) {
            if (i == 0 || !Character.isLetter(c)) {
                if (Character.isWhitespace(c)) {
                    i = 1;
                }
                sb.append(c);
            } else {
                sb.append(Character.toUpperCase(c));
                i = 0;
            }
        }
        String sb2 = sb.toString();
        return sb2;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(CoreApp.getDefault());
        }
        // Requests the messaging token, either directly or through the messaging executor
        InstanceIdSource instanceIdSource = messaging.b;
        PendingResult tokenResult;
        if (instanceIdSource != null) {
            tokenResult = instanceIdSource.getToken();
        } else {
            CompletionSource completionSource = new CompletionSource<>();
            messaging.h.execute(new TokenFetchTask(messaging, completionSource, 0));
            tokenResult = completionSource.result;
        }
        // The handler is attached whichever path produced the token result.
        tokenResult.addListener(new TokenResultHandler(this, 5));
        // Realm is initialised before the configuration is built and installed as the default.
        synchronized (Realm.class) {
            Realm.x(this);
        }
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder(io.realm.a_2.r);
        builder.c = true;
        RealmConfiguration configuration = builder.a();
        // The default configuration is written under the same lock object used by Realm.
        synchronized (Realm.u) {
            Realm.v = configuration;
        }
        GlobalHooks.handler = new CallbackDispatcher(this, 11);
    }
}

/*
 * Starts app-wide services when the process is created: it requests the Firebase messaging token,
 * sets Realm's default configuration and installs a global RxJava error handler. It also offers a
 * helper that upper-cases the first letter of each whitespace-separated word.
 */
package com.dorredor.faceting.common;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import app.callback.CallbackDispatcher;
import app.callback.ResultCallback;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public final class AtLastApplication extends Application {
    public Activity currentActivity;
    public Disposable disposables;

    public final String capitalizeWords(String text) {
        // Null or empty text is returned unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        char[] chars = text.toCharArray();
        StringBuilder builder = new StringBuilder();
        int capitalizeNext = 1;
        for (char c : chars) {
            // Upper-cases the first letter at the start or after whitespace, and non-letters do
            // not clear the flag. So "hi there-you" gives "Hi There-you", and "  1a" gives "  1A".
            if (capitalizeNext == 0 || !Character.isLetter(c)) {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = 1;
                }
                builder.append(c);
            } else {
                builder.append(Character.toUpperCase(c));
                capitalizeNext = 0;
            }
        }
        String result = builder.toString();
        return result;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance();
        }
        // Requests the messaging token; the handler registers it with the server.
        Task<String> tokenResult = messaging.getToken();
        tokenResult.addOnCompleteListener(new ResultCallback(this, 5));
        // Realm is initialised with this context before any configuration is built or set as the
        // default.
        Realm.init(this);
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        // Writes on the main thread are allowed, so Realm does not reject write transactions made
        // on the UI thread.
        builder.allowWritesOnUiThread(true);
        RealmConfiguration configuration = builder.build();
        Realm.setDefaultConfiguration(configuration);
        // Installs the process-wide RxJava error handler, which receives errors that cannot be
        // delivered to any subscriber.
        RxJavaPlugins.setErrorHandler(new CallbackDispatcher(this, 11));
    }
}

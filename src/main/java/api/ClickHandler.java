/*
 * One dialog click listener whose behaviour is chosen by type, with target cast to the class that
 * type expects, so a mismatched pair throws ClassCastException. Type 0 applies a language choice
 * on the activity: it sets the locale from the clicked index, then sends the language to the
 * server when an access token is stored, or otherwise dismisses the language dialog and recreates
 * the activity. Type 1 clears a flag in the given preferences, and every other type refreshes the
 * match list adapter; both then dismiss the dialog.
 */
package api;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dorredor.faceting.common.AtLastActivity;
import locale.LocaleHelper;
import mylist.MyListMatchFragment;
import app.callback.CallbackDispatcher;
import app.callback.ResultCallback;
import app.transport.TaskHandler;

public final class ClickHandler implements DialogInterface.OnClickListener {

    public final int type;

    public final Object target;

    public ClickHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.type == 0) {
            AtLastActivity atLastActivity = (AtLastActivity) this.target;
            // Index 0 selects English (US), 1 Korean (KR) and 2 Indonesian (ID, under Java's
            // legacy "in" code); any other index changes no locale but still reaches the steps
            // below.
            if (which != 0) {
                if (which != 1) {
                    if (which == 2) {
                        LocaleHelper.Companion.setLocale(atLastActivity, "in", "ID");
                    }
                } else {
                    LocaleHelper.Companion.setLocale(atLastActivity, "ko", "KR");
                }
            } else {
                LocaleHelper.Companion.setLocale(atLastActivity, "en", "US");
            }
            // This branch returns right after subscribing, so the dismiss and recreate below run
            // only when no token is stored.
            if (atLastActivity.getSharedPreferences("AtLast", 0).getString("AccessToken", null) != null) {
                ContentValues contentValues = new ContentValues();
                SharedPreferences sharedPreferences = atLastActivity.getSharedPreferences("AtLast", 0);
                String language = sharedPreferences.getString("Locale.Helper.Selected.Language", "en");
                sharedPreferences.getString("Locale.Helper.Selected.Country", "US");
                // The server's code: "ko" -> KR, "in" -> ID, else EN
                String serverLanguage;
                switch (language) {
                    case "ko":
                        serverLanguage = "KR";
                        break;
                    case "in":
                        serverLanguage = "ID";
                        break;
                    default:
                        serverLanguage = "EN";
                        break;
                }
                contentValues.put("language", serverLanguage);
                CompositeDisposable disposables = new CompositeDisposable();
                // The PUT runs on the IO scheduler and its results are observed on the main
                // thread, where the handlers may touch the activity.
                Observable request = ChattingApi.Companion.createRequest(atLastActivity, ApiEndpoint.Language, HttpMethod.PUT, contentValues).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                CallbackDispatcher resultHandler = new CallbackDispatcher(atLastActivity, 10);
                ResultCallback errorHandler = new ResultCallback(atLastActivity, 4);
                TaskHandler completeHandler = new TaskHandler(disposables, 9);
                LambdaObserver observer = new LambdaObserver<>(resultHandler, errorHandler, completeHandler, Functions.emptyConsumer());
                request.subscribe(observer);
                // Kept in the composite, which the completion handler also receives.
                disposables.add(observer);
                return;
            }
            // Recreating reloads the activity's resources under the locale just set.
            atLastActivity.getLanguageDialog().dismiss();
            atLastActivity.clearFragments();
            atLastActivity.recreate();
        } else if (this.type != 1) {
            MyListMatchFragment myListMatchFragment = (MyListMatchFragment) this.target;
            myListMatchFragment.getMatchListAdapter().notifyDataSetChanged();
            dialogInterface.dismiss();
        } else {
            SharedPreferences prefs = (SharedPreferences) this.target;
            // apply writes the change asynchronously, then the dialog closes.
            prefs.edit().putBoolean("IsBatteryOptimizationCheck", false).apply();
            dialogInterface.dismiss();
        }
    }
}

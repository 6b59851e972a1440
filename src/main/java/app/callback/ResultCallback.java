/*
 * Serves as one callback object for several unrelated async sources, with each interface method
 * casting target to the type it expects. accept, chosen by kind, handles RxJava results: it loads
 * the like list, closes or continues screens after a 200, and turns errors into messages. For kind
 * 6 and the default kind, network-level exceptions share one connection message. onComplete sends
 * a changed push token to the server, and onPurchasesUpdated passes successful purchase updates to
 * the billing manager. call, run, then and onSaveInstanceState each forward a single call to their
 * target.
 */
package app.callback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import io.reactivex.rxjava3.functions.Consumer;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.system.ErrnoException;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;
import com.dorredor.faceting.common.AtLastApplication;
import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.dorredor.faceting.draviTia.PoolRegistrationActivity;
import com.dorredor.faceting.intro.SignInUpActivity;
import com.dorredor.faceting.menu.MenuActivity;
import com.dorredor.faceting.myList.MyListActivity;
import com.dorredor.faceting.user.ProfileActivity;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import activity.ActivityCallbacks;

import api.BodyFormat;
import api.HttpMethod;
import api.ResultData;

import app.billing.BillingManager;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import sa.ApiRequest;
import app.events.PushTokenStore;
import app.di.ModuleRegistry;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import jobs.RefreshTask;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import state.StateHolder;
import java.util.concurrent.Callable;
import com.google.android.gms.tasks.Task;

/** Handles lifecycle and async work for this module. */
public final class ResultCallback implements OnCompleteListener, ActivityCallbacks, Callable, Consumer, Runnable, Continuation, PurchasesUpdatedListener {
    /**
     * kind selects the branch in accept. The other methods ignore it and each casts target to
     * its own fixed type.
     */
    public final int kind;
    public final Object target;

    public ResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Response code 0 is the billing library's OK. On that code the manager's purchase list is
     * cleared before handlePurchases runs, so handlePurchases starts from an empty list. Any other
     * code leaves the list untouched.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List mutableList) {
        BillingManager billingManager = (BillingManager) this.target;
        if (billingResult.getResponseCode() == 0) {
            billingManager.purchases.clear();
            billingManager.handlePurchases(billingResult, mutableList);
        }
    }

    /**
     * @param value the result passed to the consumer
     */
    @Override
    public final void accept(Object value) throws JSONException {
        switch (this.kind) {
            case 9: {
                MyListActivity myListActivity = (MyListActivity) this.target;
                ResultData result = (ResultData) value;

                int statusCode = result.statusCode;
                JSONArray likes = null;
                // A 200 with a body but no nice array makes no update, so the adapter keeps its
                // old list. A non-200 status or a null body passes null instead.
                if (statusCode == 200 && result.resultData != null) {
                    JSONObject json = new JSONObject(result.resultData);
                    if (json.has("nice")) {
                        likes = json.getJSONArray("nice");
                    }
                    if (likes != null) {
                        // Each array element is copied as a JSONObject. An element that is not an
                        // object makes getJSONObject throw JSONException.
                        ArrayList likeList = new ArrayList<>();
                        int length = likes.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject likeJson = likes.getJSONObject(i);
                            likeList.add(likeJson);
                        }
                        myListActivity.getMenuListAdapter().updateLikeList(likeList);
                    }
                } else {
                    myListActivity.getMenuListAdapter().updateLikeList(null);
                }
                return;
            }
            case 8: {
                MenuActivity menuActivity = (MenuActivity) this.target;
                ResultData result = (ResultData) value;

                // A 200 closes the menu screen. Any other status keeps it open and shows the
                // error.
                if (result.statusCode == 200) {
                    menuActivity.finish();
                } else {
                    menuActivity.showResultError(result);
                }
                return;
            }
            case 7: {
                SignInUpActivity signInUpActivity = (SignInUpActivity) this.target;
                ResultData result = (ResultData) value;

                // On a 200 the flow moves on to DraviTiaActivity, and this screen finishes so that
                // back does not return to it.
                if (result.statusCode == 200) {
                    signInUpActivity.startActivity(new Intent(signInUpActivity, DraviTiaActivity.class));
                    signInUpActivity.finish();
                } else {
                    signInUpActivity.showResultError(result);
                }
                signInUpActivity.isFacebookLoginInProgress = false;
                return;
            }
            case 6: {
                PoolRegistrationActivity poolRegistrationActivity = (PoolRegistrationActivity) this.target;
                Throwable error = (Throwable) value;

                String message;
                // These four types mark connection-level failures: an OS errno, a socket error, a
                // timeout or a TLS error. All of them get one network message instead of the
                // exception's own text.
                if (error instanceof ErrnoException
                        || error instanceof SocketException
                        || error instanceof SocketTimeoutException
                        || error instanceof SSLException) {
                    message = poolRegistrationActivity.getString(R.string.error_network_connection);
                } else {
                    message = error.getLocalizedMessage();
                }
                // An error with no localized message shows the plain error title's text.
                if (message == null) {
                    message = poolRegistrationActivity.getString(R.string.error);
                }
                poolRegistrationActivity.showError(message, null, null);
                return;
            }
            case 4: {
                AtLastActivity atLastActivity = (AtLastActivity) this.target;
                Throwable error = (Throwable) value;

                // Unlike kind 6 and the default kind, this branch does not single out network
                // failures; it shows the exception's own message.
                String message = error.getLocalizedMessage();
                if (message == null) {
                    message = atLastActivity.getString(R.string.error);
                }
                atLastActivity.showError(message, null, null);
                return;
            }
            default: {
                // Every kind not listed above, including 5 and anything below 4, lands here and
                // needs a ProfileActivity target and a Throwable value.
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                Throwable error = (Throwable) value;

                String message;
                if (error instanceof ErrnoException
                        || error instanceof SocketException
                        || error instanceof SocketTimeoutException
                        || error instanceof SSLException) {
                    message = profileActivity.getString(R.string.error_network_connection);
                } else {
                    message = error.getLocalizedMessage();
                }
                if (message == null) {
                    message = profileActivity.getString(R.string.error);
                }
                profileActivity.showError(message, null, null);
                return;
            }
        }
    }

    /**
     * Registers a new push token with the server when it differs from the saved one
     * and the user is signed in.
     */
    @Override
    public final void onComplete(Task task) {
        AtLastApplication atLastApplication = (AtLastApplication) this.target;
        // A failed task or a null token does nothing.
        if (task.isSuccessful()) {
            String pushToken = (String) task.getResult();
            if (pushToken != null) {
                SharedPreferences sharedPreferences = atLastApplication.getSharedPreferences("AtLast", 0);
                String savedToken = sharedPreferences.getString("ApplicationPushToken", null);
                // A request is sent only when the token changed and an access token is saved. For
                // example, a saved token equal to the new one, or no AccessToken at all, ends here
                // with no request.
                if ((savedToken == null || !Objects.equals(savedToken, pushToken))
                        && atLastApplication.getSharedPreferences("AtLast", 0).getString("AccessToken", null) != null) {
                    String savedIdentifier = sharedPreferences.getString("ApplicationIdentifier", null);
                    // A new random identifier is made only when none is saved. The identifier used
                    // goes to PushTokenStore together with the token.
                    String identifier = savedIdentifier == null ? UUID.randomUUID().toString() : savedIdentifier;
                    // A missing UserSeqId defaults to 0, and that 0 still goes into the path.
                    int userSeqId = sharedPreferences.getInt("UserSeqId", 0);
                    StringBuilder stringBuilder = new StringBuilder("https://api.service.example:11512");
                    String path = String.format("/api/v1.0/users/%d/pushinfo", userSeqId);
                    String url = stringBuilder.append(path).toString();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("client_os", "0001030202");
                    contentValues.put("deviceid", identifier);
                    contentValues.put("pushkey", pushToken);
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    // The device text avoids repeating the maker. With manufacturer acme and model
                    // acme X1 it is capitalizeWords of the model alone. With model X1 it is the
                    // capitalized manufacturer, a space, then X1.
                    contentValues.put("deviceinfo", model.startsWith(manufacturer)
                            ? atLastApplication.capitalizeWords(model)
                            : atLastApplication.capitalizeWords(manufacturer) + " " + model);
                    contentValues.put("osversion", Build.VERSION.RELEASE);
                    HttpMethod method = HttpMethod.PUT;
                    BodyFormat bodyFormat = BodyFormat.UrlEncoded;
                    ApiRequest apiRequest = new ApiRequest(atLastApplication, contentValues, method, url, bodyFormat);
                    // The new subscription replaces whatever the application's disposables field
                    // held. PushTokenStore receives the result on the main thread, along with the
                    // preferences, the token and the identifier.
                    atLastApplication.disposables = Observable.create(apiRequest).subscribeOn(ModuleRegistry.appModule)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new PushTokenStore(sharedPreferences, pushToken, identifier, atLastApplication));
                }
            }
        }
    }

    /** Resets the uploader's client metrics. */
    @Override
    public final Object call() {
        ((Uploader) this.target).clientHealthMetricsStore.resetClientMetrics();
        return null;
    }

    /** Forwards the saved-state bundle to the holder's delegate. */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        ((StateHolder) this.target).delegate.onSaveInstanceState(bundle);
    }

    @Override
    public final void run() {
        ((RefreshTask) this.target).refresh();
    }

    /**
     * Counts the latch down whether the task succeeded or failed, since the task is never
     * inspected, and always returns null.
     */
    @Override
    public final Object then(Task task) {
        CountDownLatch countDownLatch = (CountDownLatch) this.target;
        countDownLatch.countDown();
        return null;
    }
}

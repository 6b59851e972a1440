/*
 * Reads and writes the current user's search preferences through the server. On creation it issues
 * a GET for the user's preference resource. When onConfigLoaded receives a JSON object, its fields
 * are copied into form fields and sent with a PUT to the same path. Both requests run on the I/O
 * scheduler and deliver to the main thread. They are held in one CompositeDisposable, which is
 * disposed in onDestroy.
 */
package com.dorredor.faceting.draviTia;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

import app.callback.ResultHandler;

import app.transport.TaskHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sa.ApiRequest;

import api.BodyFormat;
import api.HttpMethod;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.ui.screen.PoolConfigureFragment;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;


public final class PoolConfigureActivity extends AtLastActivity implements PoolConfigureFragment.ConfigureListener {
    /**
     * Cache for findCachedView, keyed by the boxed view id.
     */
    public LinkedHashMap viewsById = new LinkedHashMap();
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final void onConfigLoaded(JSONObject jsonResult) throws JSONException {
        // Copies JSON keys into form names: minAge to minage, maxAge to maxage, gender to gender,
        // distanceType to distance and matchingType to matchrate. A missing key, or an age that
        // cannot be read as an int, throws JSONException to the caller before any request is made.
        ContentValues contentValues = new ContentValues();
        contentValues.put("minage", Integer.valueOf(jsonResult.getInt("minAge")));
        contentValues.put("maxage", Integer.valueOf(jsonResult.getInt("maxAge")));
        contentValues.put("gender", jsonResult.getString("gender"));
        contentValues.put("distance", jsonResult.getString("distanceType"));
        contentValues.put("matchrate", jsonResult.getString("matchingType"));
        StringBuilder builder = new StringBuilder().append("https://www.server.example:11512");
        // The user id fills %d, so getUserSeqId must return an integral value; an id of 42 gives
        // the path /api/v1.0/users/42/search_preference.
        String url = builder.append(String.format("/api/v1.0/users/%d/search_preference", getUserSeqId())).toString();
        CompositeDisposable disposableBag = this.disposables;
        HttpMethod httpMethod = HttpMethod.PUT;
        BodyFormat bodyFormat = BodyFormat.UrlEncoded;
        ApiRequest toApiRequest = new ApiRequest(this, contentValues, httpMethod, url, bodyFormat);
        // Observable.create runs the request when it is subscribed. subscribeOn moves that work to
        // the I/O pool, and observeOn hands results to the main thread. Adding the subscription to
        // the bag lets onDestroy cancel it.
        disposableBag.add(Observable.create(toApiRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultHandler(this, 9)));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pool_configure);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        ((TextView) findCachedView(R.id.toolbar_text_title)).setText(getString(R.string.pool_configure));
        StringBuilder builder = new StringBuilder().append("https://www.server.example:11512");
        String url = builder.append(String.format("/api/v1.0/users/%d/search_preference", getUserSeqId())).toString();
        CompositeDisposable disposableBag = this.disposables;
        HttpMethod httpMethod = HttpMethod.GET;
        BodyFormat bodyFormat = BodyFormat.UrlEncoded;
        ApiRequest toApiRequest = new ApiRequest(this, null, httpMethod, url, bodyFormat);
        // This is the same pipeline as the PUT, but it has no body and uses a different result
        // handler.
        disposableBag.add(Observable.create(toApiRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new TaskHandler(this, 10)));
    }

    @Override
    public final void onDestroy() {
        // Disposing before super.onDestroy stops pending requests from delivering to a destroyed
        // activity. A disposed CompositeDisposable also disposes anything added to it later.
        this.disposables.dispose();
        super.onDestroy();
    }

    @Override
    public final View findCachedView(int viewId) {
        Map map = this.viewsById;
        View view = (View) map.get(Integer.valueOf(viewId));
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

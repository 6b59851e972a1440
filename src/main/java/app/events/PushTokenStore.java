/*
 * Four constructor values serve two unrelated callbacks. accept saves a push token and identifier
 * to SharedPreferences after a 200 reply, then disposes a subscription held by the service or the
 * application. apply runs a query on the database connection it receives and builds ClientMetrics
 * from the cursor through a reader that shares the store, the reason map and the builder.
 */
package app.events;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.disposables.Disposable;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import api.ResultData;

import com.dorredor.faceting.AtLastFMSService;
import com.dorredor.faceting.common.AtLastApplication;

import java.util.Map;
import java.util.Objects;

/**
 * accept treats prefs as SharedPreferences and uniqueId as a String. apply treats prefs as an
 * SQLiteEventStore, token as SQL and uniqueId as a Map. Construction must match the path that will run.
 */
public final class PushTokenStore implements SQLiteEventStore.Function,
        Consumer {
    public final String token;
    public final Object uniqueId;
    /**
     * In accept this is an AtLastFMSService or an AtLastApplication. Any other type throws
     * ClassCastException at the cast below. In apply it is a ClientMetrics.Builder.
     */
    public final Object service;
    public final Object prefs;

    public PushTokenStore(Object prefs, String token, Object uniqueId, Object service) {
        this.prefs = prefs;
        this.token = token;
        this.uniqueId = uniqueId;
        this.service = service;
    }

    @Override
    public void accept(Object resultObj) {
        SharedPreferences preferences = (SharedPreferences) this.prefs;
        String pushToken = this.token;
        String identifier = (String) this.uniqueId;
        // The push service registers a new token, the application the token fetched at start.
        Disposable pushDisposable = this.service instanceof AtLastFMSService ? ((AtLastFMSService) this.service).pushDisposable
                : ((AtLastApplication) this.service).disposables;
        ResultData result = (ResultData) resultObj;
        // Only status 200 persists the pair. Both keys go in one edit, and apply() writes them
        // asynchronously.
        if (result.statusCode == 200) {
            preferences.edit().putString("ApplicationPushToken", pushToken).putString("ApplicationIdentifier", identifier).apply();
        }

        // The subscription is disposed whether or not the save happened, and a null field is
        // skipped.
        if (pushDisposable != null) {
            pushDisposable.dispose();
        }
    }

    @Override
    public Object apply(Object connection) {
        SQLiteEventStore database = (SQLiteEventStore) this.prefs;
        String query = this.token;
        Map<String, String> reasons = (Map<String, String>) this.uniqueId;
        ClientMetrics.Builder metricsBuilder = (ClientMetrics.Builder) this.service;
        SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) connection;
        Objects.requireNonNull(database);
        // The query runs with no bind arguments. The ClientMetricsCursorReader result is cast to
        // ClientMetrics.
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[0]);
        return (ClientMetrics) SQLiteEventStore.withCursor(cursor, new ClientMetricsCursorReader(database, reasons, metricsBuilder));
    }
}

/*
 * Implements several small callback interfaces in one class and uses the int type to choose the
 * behaviour. Type 1 runs a query for the transport contexts that own events and hands the cursor
 * to CURSOR_TO_EVENTS (type 2), which builds one TransportContext per row. Types 3 and 4 read one
 * long or a row-exists flag from a cursor, and every other type serializes a Crashlytics report to
 * JSON bytes. parse, extract, run and then are separate callbacks that share no state.
 */
package app.transport;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.JsonReader;


import com.google.firebase.FirebaseCommonRegistrar;


import io.reactivex.rxjava3.functions.Action;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;

import com.google.android.datatransport.runtime.util.PriorityMapping;


import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Priority;

import com.google.android.datatransport.runtime.AutoValue_TransportContext;
import com.google.android.datatransport.runtime.TransportContext;

public final class Mapper implements SQLiteEventStore.Function, LibraryVersionComponent.VersionExtractor,
        CrashlyticsReportJsonTransform.ObjectParser, Transformer, Continuation, Action {
    /**
     * Types 8, 9 and 10 all take the default branches in both apply and parse.
     */
    public static final Mapper TRANSPORT_CONTEXTS_QUERY = new Mapper(1);
    /**
     * Turns each transport_contexts row into a TransportContext, and is the row mapper that
     * TRANSPORT_CONTEXTS_QUERY passes to mapCursor.
     */
    public static final Mapper CURSOR_TO_EVENTS = new Mapper(2);
    public static final Mapper FIRST_LONG = new Mapper(3);
    public static final Mapper HAS_ROWS = new Mapper(4);
    public static final Mapper JSON_TO_BYTES = new Mapper(5);
    public static final Mapper READ_JSON_A = new Mapper(8);
    public static final Mapper READ_JSON_B = new Mapper(9);
    public static final Mapper READ_JSON_C = new Mapper(10);
    // Selects which mapping this instance performs.
    public final int type;

    @Override
    public final Object apply(Object o) {
        // Each case casts the argument to the type it expects, so a mismatched argument throws
        // ClassCastException. Any type other than 1 to 4, including 5, treats it as a
        // CrashlyticsReport.
        switch (type) {
            case 1:
                {
                    SQLiteDatabase database = (SQLiteDatabase) o;
                    // The join keeps only contexts that have at least one event, and distinct
                    // collapses a context with several events to one row. Columns come back as 0
                    // id, 1 backend name, 2 priority and 3 extras.
                    return (List) SQLiteEventStore.mapCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                            new String[0]), CURSOR_TO_EVENTS);
                }
            case 2:
                {
                    Cursor cursor = (Cursor) o;
                    ArrayList list = new ArrayList<>();
                    // Walks from before the first row to the end, so an empty cursor gives an
                    // empty list.
                    while (cursor.moveToNext()) {
                        TransportContext.Builder builder = TransportContext.builder();
                        builder.setBackendName(cursor.getString(1));
                        Priority priority = PriorityMapping.valueOf(cursor.getInt(2));
                        // Casts to the generated builder so that priority and extras can be set as
                        // fields directly.
                        AutoValue_TransportContext.Builder contextBuilder = (AutoValue_TransportContext.Builder) builder;
                        contextBuilder.priority = priority;
                        String extras = cursor.getString(3);
                        // Extras are stored as Base64 text and decoded with default flags (0). A
                        // null column stays null instead of being decoded.
                        contextBuilder.extras = extras == null ? null : Base64.decode(extras, 0);
                        list.add(contextBuilder.build());
                    }
                    return list;
                }
            case 3:
                {
                    Cursor cursor = (Cursor) o;
                    // Reads only column 0 of the first row and returns null for an empty cursor,
                    // so callers must handle null.
                    return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
                }
            case 4:
                {
                    Cursor cursor = (Cursor) o;
                    // Uses the row count and does not move the cursor.
                    return cursor.getCount() > 0;
                }
            default:
                {
                    CrashlyticsReport report = (CrashlyticsReport) o;
                    return new CrashlyticsReportJsonTransform().reportToJson(report).getBytes(Charset.forName("UTF-8"));
                }
        }
    }

    public Mapper(int type) {
        this.type = type;
    }

    @Override
    public final Object parse(JsonReader reader) throws IOException {
        switch (type) {
            // The legacy reader is used only when the type is 6.
            case 6:
                return CrashlyticsReportJsonTransform.readAnyLegacy(reader);
            default:
                return CrashlyticsReportJsonTransform.readAny(reader);
        }
    }

    @Override
    public final String extract(Object o) {
        // The argument must be a Context.
        return FirebaseCommonRegistrar.deviceName((Context) o);
    }

    @Override
    public final void run() {
        // Nothing to do.
    }

    @Override
    public final Object then(Task task) {
        // Ignores the task and its outcome and always yields the boxed integer 403.
        return 403;
    }
}

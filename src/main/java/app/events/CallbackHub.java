/*
 * Gathers several small callbacks behind one class: Crashlytics JSON parsing, RxJava predicates
 * and consumers, a Task continuation, an installer-name extractor and a cursor function for
 * SQLiteEventStore. The final mode field picks what parse, test and apply do. extract, accept and
 * then behave the same for every instance. Callers choose one of the shared constants by the
 * method they will invoke, and the mode stays fixed for that constant's lifetime.
 */
package app.events;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import android.content.Context;
import android.database.Cursor;
import android.util.JsonReader;
import android.util.Log;

import ua.naiksoftware.stomp.dto.StompMessage;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.Execution;

import com.google.firebase.FirebaseCommonRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Every instance satisfies all six interfaces, so a constant's usefulness depends on calling the
 * method whose branch its mode selects.
 */
public final class CallbackHub implements SQLiteEventStore.Function,
        LibraryVersionComponent.VersionExtractor,
        CrashlyticsReportJsonTransform.ObjectParser,
        Continuation,
        Consumer,
        Predicate {
    public static final CallbackHub MOVE_NEXT = new CallbackHub(1);
    public static final CallbackHub INSTALLER_SOURCE = new CallbackHub(2);
    public static final CallbackHub RECORD_READER = new CallbackHub(3);
    public static final CallbackHub THREAD_READER = new CallbackHub(4);
    public static final CallbackHub COMPLETION = new CallbackHub(5);
    public static final CallbackHub ERROR_LOG = new CallbackHub(6);
    public static final CallbackHub CONNECTED_CHECK = new CallbackHub(7);
    public static final CallbackHub FLAG_CHECK = new CallbackHub(8);
    // selects which of the merged callbacks this instance performs
    public final int mode;

    /**
     * Any int is accepted, and values not matched by a case fall to each switch's default branch.
     */
    public CallbackHub(int mode) {
        this.mode = mode;
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        // Mode 3 hands the whole value to the generic reader, and every other mode reads a thread
        // object.
        switch (this.mode) {
            case 3:
                return CrashlyticsReportJsonTransform.readAny(reader);
            default:
                Execution.Thread.Builder builder = new Execution.Thread.Builder();
                reader.beginObject();
                // Keys may arrive in any order, and unknown keys are skipped so the reader stays
                // on the next name.
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "frames":
                            // Frames are read in array order and then wrapped in an ImmutableList
                            // before being set on the builder.
                            ArrayList frameArray = new ArrayList<>();
                            reader.beginArray();
                            while (reader.hasNext()) {
                                frameArray.add(CrashlyticsReportJsonTransform.parseEventFrame(reader));
                            }
                            reader.endArray();
                            builder.frames = new ImmutableList<>(frameArray);
                            break;
                        case "name":
                            String nameString = reader.nextString();
                            Objects.requireNonNull(nameString, "Null name");
                            builder.name = nameString;
                            break;
                        case "importance":
                            builder.importance = reader.nextInt();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                // Consuming the closing brace before build leaves the caller's reader positioned
                // after this object.
                reader.endObject();
                return builder.build();
        }
    }

    @Override
    public Object then(Task task) {
        // The task and its result are ignored, so this continuation yields the Integer -1 for
        // every task.
        return -1;
    }

    @Override
    public boolean test(Object value) {
        switch (this.mode) {
            // Mode 7 is true only when the frame's command equals "CONNECTED" exactly.
            case 7:
                StompMessage frame = (StompMessage) value;
                return frame.getStompCommand().equals("CONNECTED");
            default:
                // Unboxing means a null value throws NullPointerException and a non-Boolean throws
                // ClassCastException.
                Boolean flag = (Boolean) value;
                return flag;
        }
    }

    @Override
    public String extract(Object context) {
        // getInstallerPackageName returns null when no installer is recorded, and the next line
        // turns that into an empty string.
        String installerPackageName = ((Context) context).getPackageManager().getInstallerPackageName(((Context) context).getPackageName());
        return installerPackageName != null ? FirebaseCommonRegistrar.safeValue(installerPackageName) : "";
    }

    @Override
    public void accept(Object error) {
        Throwable throwable = (Throwable) error;
        // Only the throwable's toString is logged, not its stack trace, and this happens whatever
        // the mode.
        Log.e("AtLast", "Error : " + throwable);
    }

    @Override
    public Object apply(Object value) {
        switch (this.mode) {
            // Reached only through an instance built with mode 0, which none of the constants
            // above use. It always throws, wrapping the incoming throwable as the cause.
            case 0:
                Throwable throwable = (Throwable) value;
                throw new SynchronizationException("Timed out while trying to open db.", throwable);
            default:
                Cursor cursor = (Cursor) value;
                // Advances the cursor one row and reports whether a row exists, so an empty cursor
                // yields false. The cursor is not closed here.
                boolean hasRow = cursor.moveToNext();
                return hasRow;
        }
    }
}

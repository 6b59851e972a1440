/*
 * Each test builds one small piece directly, often with lambdas in place of its collaborators,
 * feeds it fixed input and asserts the exact output, so a change in ordering, formatting or
 * arithmetic shows up as a different value. Clocks are fixed numbers, executors run work inline,
 * and servers and cursors are local. That keeps every expected number traceable: expiry and
 * next-call times are the fixed clock plus the given delay, and attempt numbers are the given one
 * plus one.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import app.reactive.AbstractSubscriber;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

/** Library pieces merged into the tree: each computes its answer from what it is given. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /** A parser that knows no format, and reads a byte before saying so. */
    private static final ImageHeaderParser BLIND = new ImageHeaderParser() {
        @Override
        public ImageType getType(InputStream is) throws java.io.IOException {
            // Taking one byte means the next parser would start one byte into the data unless the
            // caller restores the stream, and the first test relies on the caller doing that.
            is.read();
            return ImageType.UNKNOWN;
        }

        @Override
        public ImageType getType(ByteBuffer byteBuffer) {
            // The ByteBuffer forms read nothing, so only the stream paths show whether the data is
            // rewound.
            return ImageType.UNKNOWN;
        }

        @Override
        public int getOrientation(InputStream is, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool) throws java.io.IOException {
            is.read();
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }

        @Override
        public int getOrientation(ByteBuffer byteBuffer, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
    };

    /**
     * markSupported returns false, so mark and reset on this stream cannot be used; any return to
     * the start between parsers has to come from the code under test.
     */
    private static InputStream unmarkable(byte[] bytes) {
        return new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    @Test
    public void imageHeadersAreReadByTheFirstParserThatKnowsThem() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0};
        // BLIND comes first, so the default parser only gets the header after BLIND has taken a
        // byte.
        List<ImageHeaderParser> parsers = List.of(BLIND, new DefaultImageHeaderParser());
        // The pool is passed on to the parsers as their buffer source; BLIND ignores it.
        LruArrayPool pool = new LruArrayPool();

        // PNG_A coming back shows that the second parser saw the header from its first byte,
        // despite BLIND's read.
        assertEquals(ImageHeaderParser.ImageType.PNG_A, a_2.getType(parsers, unmarkable(png), pool));
        // When no parser in the list knows the data, the answer is UNKNOWN, not an exception.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, a_2.getType(List.of(BLIND), unmarkable(png), pool));
        // A null stream is answered with UNKNOWN instead of an exception.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, a_2.getType(parsers, null, pool));
        // The stream is again unmarkable, so the byte BLIND takes must be undone here too before
        // the default parser reads.
        assertEquals(ImageHeaderParser.UNKNOWN_ORIENTATION, a_2.getOrientation(parsers, unmarkable(png), pool));
    }

    @Test
    public void smallPiecesAnswerFromTheirInput() throws Exception {
        // getDeclaredField reaches the private static BLIND; a reflected Field starts with its
        // accessible flag off, as the next assert checks.
        java.lang.reflect.Field hidden = LibraryPiecesTest.class.getDeclaredField("BLIND");
        assertFalse(hidden.isAccessible());
        // makeAccessible through the shared impl has to turn the flag on, which is checked right
        // after.
        app.reflect.ReflectionAccessor.impl.makeAccessible(hidden);
        assertTrue(hidden.isAccessible());

        // Only the abstract members are overridden; the one-argument offer is left to the base
        // class.
        AbstractSubscriber<String> subscriber = new AbstractSubscriber<String>() {
            @Override
            public int requestFusion(int mode) {
                return mode;
            }

            @Override
            public boolean offer(String v1, String v2) {
                return false;
            }

            @Override
            public String poll() {
                return null;
            }

            @Override
            public boolean isEmpty() {
                return true;
            }

            @Override
            public void clear() {
            }

            @Override
            public void request(long n) {
            }

            @Override
            public void cancel() {
            }
        };
        // The base class's single-value offer is expected to throw UnsupportedOperationException;
        // the two-argument override that returns false is not the one called.
        assertThrows(UnsupportedOperationException.class, () -> subscriber.offer("value"));
    }

    @Test
    public void theUploadTasksRetryWhenOfflineAndKeepFailedBatches() {
        // A single transport context with backend name cct is shared by the store, the uploader
        // and every runnable below.
        com.google.android.datatransport.runtime.TransportContext context =
                com.google.android.datatransport.runtime.TransportContext.builder().setBackendName("cct").build();
        com.google.android.datatransport.runtime.scheduling.persistence.InMemoryEventStore cache =
                new com.google.android.datatransport.runtime.scheduling.persistence.InMemoryEventStore();
        // One pending event for the context; the runs below decide whether it ends up in
        // cache.failed.
        cache.pending.put(context, new java.util.ArrayList<>(List.of("event")));
        // The scheduler lambda records each attempt number it receives, which is how rescheduling
        // is observed.
        java.util.List<Integer> scheduled = new java.util.ArrayList<>();
        // Runnable::run executes work on the calling thread, so every effect has happened by the
        // time run or execute returns and can be asserted at once. The guard likewise runs each
        // critical section directly, and the two clocks are fixed at 1000 and 5.
        com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader uploader =
                new com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader(org.robolectric.RuntimeEnvironment.getApplication(),
                null, cache, (transportContext, attempt) -> scheduled.add(attempt), Runnable::run,
                new com.google.android.datatransport.runtime.synchronization.SynchronizationGuard() {
                    @Override
                    public synchronized <T> T runCriticalSection(CriticalSection<T> section) {
                        return section.execute();
                    }
                }, () -> 1000L, () -> 5L, new com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore());
        // A one-element array lets the completion lambdas count, because the locals they capture
        // must be effectively final.
        int[] finished = {0};

        new app.callback.ConnectivityRetryRunnable(uploader, context, 1, () -> finished[0]++).run();
        // Attempt 1 comes back to the scheduler as 2, and the pending event ends up in the failed
        // list.
        assertEquals(List.of(2), scheduled);
        assertEquals(List.of("event"), cache.failed);

        // Clearing the active network makes the device look offline for the second run.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new app.callback.ConnectivityRetryRunnable(uploader, context, 3, () -> finished[0]++).run();
        // Offline, attempt 3 is rescheduled as 4 and added after the earlier 2.
        assertEquals(List.of(2, 4), scheduled);
        // The offline run leaves no failed batch behind, and the completion callback has run once
        // per run, hence 2.
        assertTrue(cache.failed.isEmpty());
        assertEquals(2, finished[0]);

        new app.callback.ScheduledTask(uploader, context, 250).execute();
        // The next call time is the 1000 clock plus the 250 given: 1250.
        assertEquals(Long.valueOf(1250), cache.nextCallTimes.get(context));
        // The events passed in, here only "late", are expected in the failed list, and the next
        // call time is 1000 + 500 = 1500.
        new app.callback.PersistEventsTask(uploader, List.of("late"), context, 500).execute();
        assertEquals(List.of("late"), cache.failed);
        assertEquals(Long.valueOf(1500), cache.nextCallTimes.get(context));
    }

    @Test
    public void analyticsEventsReachCrashlyticsAndTheWatchedEventFilter() {
        com.google.firebase.analytics.connector.AnalyticsConnector connector = new com.google.firebase.analytics.connector.AnalyticsConnector();
        // Breadcrumbs are collected as strings through a handler added straight to the bridge's
        // handler list.
        com.google.firebase.crashlytics.AnalyticsDeferredProxy bridge = new com.google.firebase.crashlytics.AnalyticsDeferredProxy();
        java.util.List<String> breadcrumbs = new java.util.ArrayList<>();
        bridge.breadcrumbHandlerList.add(breadcrumbs::add);
        // The bridge reaches the connector only through this deferred provider, which gets its
        // value from the DispatchRunnable below.
        com.google.firebase.components.OptionalProvider<Object> deferred =
                new com.google.firebase.components.OptionalProvider<>(new app.transport.TaskHandler(bridge, 0));
        com.google.firebase.inject.Provider<Object> available = () -> connector;
        new app.callback.DispatchRunnable(deferred, available, 1).run();
        // Handing a provider to the same deferred provider a second time is expected to throw
        // IllegalStateException, so it accepts one only once.
        assertThrows(IllegalStateException.class, () -> new app.callback.DispatchRunnable(deferred, available, 1).run());
        android.os.Bundle params = new android.os.Bundle();
        params.putString("item", "like");

        // Of the four events logged here, two are expected as breadcrumbs: origin crash and name
        // _xa produce none, and the null parameters of _ae become an empty JSON object.
        connector.logEvent("app", "purchase", params);
        connector.logEvent("crash", "purchase", params);
        connector.logEvent("app", "_xa", params);
        bridge.analyticsEventLogger.logEvent("_ae", null);
        // Each breadcrumb is $A$: followed by a JSON object with the event's name and its
        // parameters copied from the Bundle.
        assertEquals(List.of("$A$:{\"name\":\"purchase\",\"parameters\":{\"item\":\"like\"}}",
                "$A$:{\"name\":\"_ae\",\"parameters\":{}}"), breadcrumbs);
        assertEquals(null, connector.registerAnalyticsConnectorListener("clx", new com.google.firebase.crashlytics.CrashlyticsAnalyticsListener()));

        java.util.List<String> watched = new java.util.ArrayList<>();
        // The fiam listener records the id it is called with and the Bundle's events extra.
        connector.registerAnalyticsConnectorListener("fiam", (id, extras) -> watched.add(id + ":" + extras.getString("events")));
        // This _ae is logged before any event name has been allowed.
        connector.logEvent("app", "_ae", null);
        ((analytics.EventFilter) connector.registrars.get("fiam")).allowedEvents.addAll(List.of("_ae", "rating"));
        connector.logEvent("app", "_ae", null);
        connector.logEvent("app", "rating", null);
        // Three logs give two records: one _ae is dropped, the allowed _ae arrives as
        // app_exception, and both calls carry id 2.
        assertEquals(List.of("2:app_exception", "2:rating"), watched);
    }

    @Test
    public void crashReportsAreReadFromTheirFilesAndDeletedOnceUploaded() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        com.facebook.FacebookSdk.sdkInitialize(context);
        // The report files are written into the instrument folder under the cache directory, named
        // with the crash_log_ prefix.
        java.io.File folder = new java.io.File(context.getCacheDir(), "instrument");
        folder.mkdirs();
        java.io.File crash = new java.io.File(folder, "crash_log_1.json");
        java.io.File broken = new java.io.File(folder, "crash_log_2.json");
        java.nio.file.Files.write(crash.toPath(), "{\"timestamp\":5,\"error_message\":\"boom\"}".getBytes());
        java.nio.file.Files.write(broken.toPath(), "{".getBytes());

        // A readable file's report text is its JSON exactly as written.
        app.crashreport.CrashReport report = new app.crashreport.CrashReport(crash);
        assertEquals("{\"timestamp\":5,\"error_message\":\"boom\"}", report.toString());
        // An unreadable file reads as an empty object and is deleted straight away.
        assertEquals("{}", new app.crashreport.CrashReport(broken).toString());
        assertFalse(broken.exists());

        app.crashreport.ReportUploadCallback callback = new app.crashreport.ReportUploadCallback(new java.util.ArrayList<>(List.of(report)));
        // A response that carries an error does not count as success, even with success true in
        // its body, so the file stays.
        callback.onCompleted(new com.facebook.GraphResponse(new org.json.JSONObject("{\"success\":true}"),
                new com.facebook.FacebookRequestError("offline")));
        // success false and a missing success key also leave the file in place.
        callback.onCompleted(new com.facebook.GraphResponse(new org.json.JSONObject("{\"success\":false}")));
        callback.onCompleted(new com.facebook.GraphResponse(new org.json.JSONObject("{}")));
        assertTrue(crash.exists());
        // Only a success true answer without an error deletes the uploaded report's file.
        callback.onCompleted(new com.facebook.GraphResponse(new org.json.JSONObject("{\"success\":true}")));
        assertFalse(crash.exists());
    }

    @Test
    public void topicSubscribersShareOneStoreThatOutlivesThemInThePreferences() throws Exception {
        // A single-thread executor on which the subscriber can schedule its sync; it is shut down
        // before the store is reloaded.
        java.util.concurrent.ScheduledExecutorService executor = java.util.concurrent.Executors.newSingleThreadScheduledExecutor();
        com.google.firebase.messaging.FirebaseMessaging messaging = com.google.firebase.messaging.FirebaseMessaging.getInstance();
        app.callbacks.TokenLoaderCallable loader = new app.callbacks.TokenLoaderCallable(org.robolectric.RuntimeEnvironment.getApplication(),
                executor, messaging, new com.google.firebase.messaging.Metadata(), new com.google.firebase.messaging.GmsRpc());
        // Each call builds a new subscriber, but both share the store that was already loaded.
        com.google.firebase.messaging.TopicsSubscriber first = (com.google.firebase.messaging.TopicsSubscriber) loader.call();
        com.google.firebase.messaging.TopicsSubscriber second = (com.google.firebase.messaging.TopicsSubscriber) loader.call();
        assertTrue(first != second && first.getStore() == second.getStore());

        // With no topic operation queued, a successful result schedules no sync.
        new app.callback.CallbackDispatcher(messaging, 0).onSuccess(first);
        assertFalse(first.isSyncScheduled());
        // Adding the operation returns true; the next success then finds work and schedules a
        // sync.
        assertTrue(first.getStore().addTopicOperation(new com.google.firebase.messaging.TopicOperation("S", "news")));
        new app.callback.CallbackDispatcher(messaging, 0).onSuccess(first);
        assertTrue(first.isSyncScheduled());

        executor.shutdown();
        // Waiting for termination lets any task already on the executor finish before the store is
        // dropped.
        assertTrue(executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS));
        // Clearing the static cache makes the next call load a new store from the saved
        // preferences.
        com.google.firebase.messaging.TopicsStore.cachedInstance = null;
        com.google.firebase.messaging.TopicsSubscriber later = (com.google.firebase.messaging.TopicsSubscriber) loader.call();
        assertTrue(later.getStore() != first.getStore());
        // The new store's next operation serializes as type, "!", topic, so the queued operation
        // survived the reload.
        assertEquals("S!news", later.getStore().getNextTopicOperation().serialize());
    }

    /** Google services' settings, as the device would hold them. */
    public static class GservicesSettings extends android.content.ContentProvider {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets a key/value cursor. The key asked for is the first selection
            // argument, and only measurement.upload_interval gets a row, so any other key yields
            // an empty cursor.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"key", "value"});
            if ("measurement.upload_interval".equals(selectionArgs[0])) {
                cursor.addRow(new Object[] {selectionArgs[0], "3600000"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void libraryVersionsMakeTheUserAgent() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // One component has a fixed name and version; the other computes its version from the
        // Context when its factory runs.
        com.google.firebase.components.Component<?> fixed = app.crashlytics.internal.LibraryVersionComponents.createVersionComponent("fire-core", "20.0.0");
        com.google.firebase.components.Component<?> fromContext = app.crashlytics.internal.LibraryVersionComponents.createProviderComponent(
                "android-target-sdk", source -> String.valueOf(source.getApplicationInfo().targetSdkVersion));
        // This container answers any get by casting the application context, which is enough for
        // components that ask only for Context.
        com.google.firebase.components.ComponentContainer withContext = new com.google.firebase.components.ComponentContainer() {
            @Override
            public <T> T get(Class<T> anInterface) {
                return anInterface.cast(context);
            }
        };
        // Neither is a value component; both are built by their factories.
        assertFalse(fixed.isValue() || fromContext.isValue());
        // The context-based component declares Context as a required dependency, the only thing
        // the container has to supply.
        assertEquals(java.util.Set.of(com.google.firebase.components.Dependency.required(android.content.Context.class)), fromContext.getDependencies());
        app.crashlytics.internal.LibraryInfo core = (app.crashlytics.internal.LibraryInfo) fixed.getFactory().create(withContext);
        app.crashlytics.internal.LibraryInfo sdk = (app.crashlytics.internal.LibraryInfo) fromContext.getFactory().create(withContext);
        // The computed version is the app's target SDK number as text.
        assertEquals("LibraryVersion{libraryName=android-target-sdk, version=" + context.getApplicationInfo().targetSdkVersion + "}", sdk.toString());
        // The fixed one equals a new LibraryVersion with the same two strings, so equality is by
        // value.
        assertEquals(new app.crashlytics.internal.LibraryVersion("fire-core", "20.0.0"), core);

        app.crashlytics.internal.CrashlyticsHelper registrar = new app.crashlytics.internal.CrashlyticsHelper(0);
        // The LinkedHashSet keeps core before sdk, and the agent lists them in that order as
        // name/version pairs joined by spaces.
        app.crashlytics.internal.UserAgentProvider userAgent = new app.crashlytics.internal.UserAgentProvider(
                new java.util.LinkedHashSet<>(List.of(core, sdk)), registrar);
        String given = "fire-core/20.0.0 android-target-sdk/" + context.getApplicationInfo().targetSdkVersion;
        assertEquals(given, userAgent.getUserAgent());
        ((java.util.Set<Object>) registrar.target).add(new app.crashlytics.internal.LibraryVersion("kotlin", "1.9"));
        // A version added to the registrar's set after creation shows up at the end of the next
        // agent string, so the set is read on every call.
        assertEquals(given + " kotlin/1.9", userAgent.getUserAgent());
    }

    @Test
    public void crashlyticsReadsItsSettingsBreadcrumbsAndFlags() throws Exception {
        // The clock is fixed at 1000, the base of every expiry below.
        app.crashlytics.internal.CrashlyticsHelper clock = new app.crashlytics.internal.CrashlyticsHelper(
                (com.google.firebase.crashlytics.internal.common.CurrentTimeProvider) () -> 1000L, 0);
        com.google.firebase.crashlytics.internal.settings.Settings v3 = clock.parseSettings(new org.json.JSONObject(
                "{\"settings_version\":3,\"cache_duration\":60,\"features\":{\"collect_anrs\":true}}"));
        // For version 3, cache_duration is taken in seconds: 1000 + 60 × 1000 = 61000.
        assertEquals(61000L, v3.expiresAtMillis);
        // collect_anrs comes from features, while collectReports is true even though the JSON
        // never mentions it.
        assertTrue(v3.collectReports && v3.collectAnrs);
        com.google.firebase.crashlytics.internal.settings.Settings unknown = clock.parseSettings(new org.json.JSONObject(
                "{\"settings_version\":2,\"cache_duration\":60}"));
        // For version 2 the given 60 does not set the expiry; it comes out 3600000 past the
        // clock's 1000.
        assertEquals(3601000L, unknown.expiresAtMillis);
        // An object with none of the expected keys throws JSONException instead of falling back to
        // defaults.
        assertThrows(org.json.JSONException.class, () -> clock.parseSettings(new org.json.JSONObject("{}")));

        app.crashlytics.internal.CrashlyticsHelper receiver = new app.crashlytics.internal.CrashlyticsHelper(0, null);
        List<String> breadcrumbs = new java.util.ArrayList<>();
        android.os.Bundle params = new android.os.Bundle();
        params.putInt("k", 1);
        // An event sent before any handler is registered is not kept for later; only the event
        // after registration reaches the list.
        receiver.onEvent("early", params);
        receiver.registerBreadcrumbHandler(breadcrumbs::add);
        receiver.onEvent("e", params);
        // The int parameter stays a JSON number, not a string.
        assertEquals(List.of("$A$:{\"name\":\"e\",\"parameters\":{\"k\":1}}"), breadcrumbs);

        // Built with 1, the helper's target is a Handler on the main looper.
        android.os.Handler main = (android.os.Handler) new app.crashlytics.internal.CrashlyticsHelper(1).target;
        assertEquals(Looper.getMainLooper(), main.getLooper());

        // The provider is registered under the Gservices authority, and the flag class is given
        // the application context through its static field.
        org.robolectric.Robolectric.setupContentProvider(GservicesSettings.class, "com.google.android.gsf.gservices");
        com.google.android.gms.measurement.internal.GservicesFlag.context = org.robolectric.RuntimeEnvironment.getApplication();
        // The known key gives the provider's value as text; a key with no row gives null.
        assertEquals("3600000", new app.crashlytics.internal.CrashlyticsHelper(
                new com.google.android.gms.measurement.internal.GservicesFlag("measurement.upload_interval"), 0).j());
        assertEquals(null, new app.crashlytics.internal.CrashlyticsHelper(
                new com.google.android.gms.measurement.internal.GservicesFlag("measurement.other"), 0).j());
    }

    /**
     * Wraps text in a JsonReader for the readers tested below.
     */
    private static android.util.JsonReader json(String text) {
        return new android.util.JsonReader(new java.io.StringReader(text));
    }

    @Test
    public void crashReportPartsAndEventRowsAreReadFromTheirSources() throws Exception {
        // The reader accepts the keys in any order and skips one it does not know, here extra.
        CrashlyticsReport.Session.Event.Application.Execution.Thread thread =
                (CrashlyticsReport.Session.Event.Application.Execution.Thread) app.events.CallbackHub.THREAD_READER.parse(
                json("{\"importance\":4,\"extra\":[1],\"name\":\"main\",\"frames\":[{\"pc\":16},{\"pc\":32}]}"));
        assertEquals("main", thread.name);
        assertEquals(4, thread.importance);
        // Frames come back as maps whose numbers are Long, so pc 32 reads as 32L.
        assertEquals(java.util.Map.of("pc", 32L), thread.frames.get(1));
        // contents, and later uuid, arrive encoded and come out decoded, as the asserted text
        // shows.
        CrashlyticsReport.FilesPayload.File file = (CrashlyticsReport.FilesPayload.File) app.events.DataConverters.FILE_READER.parse(
                json("{\"contents\":\"aGk=\",\"filename\":\"log\"}"));
        assertEquals("log hi", file.filename + " " + new String(file.contents));
        CrashlyticsReport.Session.Event.Application.Execution.BinaryImage image =
                (CrashlyticsReport.Session.Event.Application.Execution.BinaryImage) app.events.DataConverters.BINARY_IMAGE_READER.parse(
                json("{\"size\":10,\"uuid\":\"YWJj\",\"baseAddress\":4096,\"name\":\"libapp.so\"}"));
        assertEquals("libapp.so abc 4096 10", image.name + " " + image.uuid + " " + image.baseAddress + " " + image.size);

        // The blobs of the two rows are joined in row order: {1, 2} then {3}.
        android.database.MatrixCursor blobs = new android.database.MatrixCursor(new String[] {"bytes"});
        blobs.addRow(new Object[] {new byte[] {1, 2}});
        blobs.addRow(new Object[] {new byte[] {3}});
        assertTrue(java.util.Arrays.equals(new byte[] {1, 2, 3}, (byte[]) app.events.DataConverters.BLOB_CONCAT.apply(blobs)));
        android.database.MatrixCursor ids = new android.database.MatrixCursor(new String[] {"_id"});
        ids.addRow(new Object[] {7L});
        assertEquals(Long.valueOf(7), app.transport.Mapper.FIRST_LONG.apply(ids));
        // On the same cursor FIRST_LONG gives 7 and then null, so a second call does not start
        // again at the first row; HAS_ROWS still answers true for that cursor.
        assertEquals(null, app.transport.Mapper.FIRST_LONG.apply(ids));
        assertEquals(true, app.transport.Mapper.HAS_ROWS.apply(ids));
        // An empty cursor's id is 0, not null.
        assertEquals(0L, app.events.DataConverters.CURSOR_ID.apply(new android.database.MatrixCursor(new String[] {"_id"})));
    }

    @Test
    public void aChipsOutlineFollowsItsDrawable() {
        com.google.android.material.chip.Chip chip = new com.google.android.material.chip.Chip(new android.view.ContextThemeWrapper(
                org.robolectric.RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light));
        // The drawable's bounds are set by hand because the chip is never laid out in this test.
        chip.getChipDrawable().setBounds(0, 0, 120, 40);
        android.graphics.Outline outline = new android.graphics.Outline();
        new chip.ChipOutlineProvider(chip).getOutline(chip, outline);
        android.graphics.Rect bounds = new android.graphics.Rect();
        // getRect succeeding shows that the outline was set as a rectangle, and its bounds match
        // the drawable's 120 by 40.
        assertTrue(outline.getRect(bounds));
        assertEquals(new android.graphics.Rect(0, 0, 120, 40), bounds);
    }

    @Test
    public void anEventIsStoredInlineOrInChunksWithItsMetadata() {
        com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore store =
                new com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore();
        // A context with no extras and default priority, shared by both events so that they share
        // one context row.
        com.google.android.datatransport.runtime.TransportContext context = new com.google.android.datatransport.runtime.TransportContext() {
            @Override
            public String getBackendName() {
                return "cct";
            }

            @Override
            public byte[] getExtras() {
                return null;
            }

            @Override
            public com.google.android.datatransport.Priority getPriority() {
                return com.google.android.datatransport.Priority.DEFAULT;
            }
        };
        com.google.android.datatransport.Encoding proto = com.google.android.datatransport.Encoding.of("proto");
        // A two-byte payload with one metadata entry, small enough to stay inline.
        com.google.android.datatransport.runtime.EventInternal small = new com.google.android.datatransport.runtime.EventInternal("log", new com.google.android.datatransport.runtime.EncodedPayload(proto, new byte[] {1, 2}), 10, 20, 5);
        small.getMetadata().put("session", "s1");
        // 200 KiB with a marked last byte, so the joined chunks are checked all the way to the
        // end.
        byte[] large = new byte[200 * 1024];
        large[large.length - 1] = 9;
        com.google.android.datatransport.runtime.EventInternal big = new com.google.android.datatransport.runtime.EventInternal("log", new com.google.android.datatransport.runtime.EncodedPayload(proto, large), 11, 21, null);

        android.database.sqlite.SQLiteDatabase db = store.getDatabase();
        // EventWriter returns the new event's row id, which the queries below use.
        long first = (Long) new app.events.EventWriter(store, small, context, 0).apply(db);
        long second = (Long) new app.events.EventWriter(store, big, context, 0).apply(db);

        // Two events but one context row: the second write reuses the first one's.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "transport_contexts"));
        assertEquals("s1", android.database.DatabaseUtils.stringForQuery(db, "SELECT value FROM event_metadata WHERE event_id = " + first, null));
        // The large payload is not stored inline (0); it is split into event_payloads rows
        // instead.
        assertEquals(0, android.database.DatabaseUtils.longForQuery(db, "SELECT inline FROM events WHERE _id = " + second, null));
        try (android.database.Cursor chunks = db.rawQuery("SELECT bytes FROM event_payloads WHERE event_id = ? ORDER BY sequence_num", new String[] {String.valueOf(second)})) {
            java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
            while (chunks.moveToNext()) {
                joined.write(chunks.getBlob(0), 0, chunks.getBlob(0).length);
            }
            // Read in sequence_num order, the three chunks rebuild the original bytes exactly.
            assertEquals(3, chunks.getCount());
            assertTrue(java.util.Arrays.equals(large, joined.toByteArray()));
        }
    }

    @Test
    public void logsAreSentGzippedAndTheAnswerSaysWhenOrWhereToSendNext() throws Exception {
        okhttp3.mockwebserver.MockWebServer server = new okhttp3.mockwebserver.MockWebServer();
        // The three queued answers serve the three requests in order: a 200 with a wait hint, a
        // 302 with a Location, and a 503.
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"nextRequestWaitMillis\":3000}"));
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setResponseCode(302).setHeader("Location", "https://logs.example/v2"));
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setResponseCode(503));
        server.start();
        try {
            // The encoder writes the request body's text unchanged, so the server receives exactly
            // the string given.
            com.google.android.datatransport.cct.CctTransportBackend backend = new com.google.android.datatransport.cct.CctTransportBackend((body, writer) -> {
                writer.write(body.toString());
                writer.flush();
            }, 5000);
            app.transport.TaskHandler send = new app.transport.TaskHandler(backend, 0);
            java.net.URL url = server.url("/log").url();

            com.google.android.datatransport.cct.CctTransportBackend.HttpResponse sent = (com.google.android.datatransport.cct.CctTransportBackend.HttpResponse) send.apply(
                    new com.google.android.datatransport.cct.CctTransportBackend.HttpRequest(url, "{\"events\":1}", "key"));
            assertEquals(200, sent.code);
            // nextRequestMillis is read from nextRequestWaitMillis in the response body.
            assertEquals(3000L, sent.nextRequestMillis);
            okhttp3.mockwebserver.RecordedRequest request = server.takeRequest();
            assertEquals("key", request.getHeader("X-Goog-Api-Key"));
            // The body goes out gzip-compressed and decompresses to the string that was sent.
            assertEquals("{\"events\":1}", new String(new java.util.zip.GZIPInputStream(request.getBody().inputStream()).readAllBytes()));

            com.google.android.datatransport.cct.CctTransportBackend.HttpResponse moved = (com.google.android.datatransport.cct.CctTransportBackend.HttpResponse) send.apply(
                    new com.google.android.datatransport.cct.CctTransportBackend.HttpRequest(url, "{}", null));
            // A redirect reports its code, with the Location header as redirectUrl.
            assertEquals("302 https://logs.example/v2", moved.code + " " + moved.redirectUrl);
            // With a null key the header is left off entirely.
            assertEquals(null, server.takeRequest().getHeader("X-Goog-Api-Key"));
            // A 503 comes back as a response with that code and is not thrown.
            assertEquals(503, ((com.google.android.datatransport.cct.CctTransportBackend.HttpResponse) send.apply(
                    new com.google.android.datatransport.cct.CctTransportBackend.HttpRequest(url, "{}", null))).code);
        } finally {
            // finally shuts the server down even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void aServerSilentForThreeHeartBeatsIsReported() {
        boolean[] missed = {false};
        ua.naiksoftware.stomp.HeartBeatTask heartBeats = new ua.naiksoftware.stomp.HeartBeatTask(null, () -> missed[0] = true);
        heartBeats.serverHeartbeat = 10000;
        // The check comes three intervals after the last frame, to the millisecond.
        heartBeats.lastServerHeartBeat = System.currentTimeMillis() - 30000;

        // The check runs inside run and calls the missed callback before run returns, so the flag
        // can be asserted straight after.
        new app.callback.UiTaskRunnable(heartBeats, 4).run();

        assertTrue(missed[0]);
    }

    @Test
    public void theRegistrationReplyGivesTheTokenOrItsError() {
        app.callback.CallbackDispatcher reply = new app.callback.CallbackDispatcher(new com.google.firebase.messaging.GmsRpc(), 0);
        // Builds an already finished Task whose Bundle holds the given strings as alternating key,
        // value pairs.
        java.util.function.Function<String[], com.google.android.gms.tasks.Task<android.os.Bundle>> answer = pairs -> {
            android.os.Bundle bundle = new android.os.Bundle();
            for (int i = 0; i < pairs.length; i += 2) {
                bundle.putString(pairs[i], pairs[i + 1]);
            }
            return com.google.android.gms.tasks.Tasks.forResult(bundle);
        };
        // registration_id wins even when an error is present as well.
        assertEquals("tok", reply.then(answer.apply(new String[] {"registration_id", "tok", "error", "RST"})));
        // Without a token, the value of unregistered is the answer.
        assertEquals("gone", reply.then(answer.apply(new String[] {"unregistered", "gone"})));
        // The RST error is reported as INSTANCE_ID_RESET, while other error text, as the next case
        // shows, is passed through as the message.
        assertEquals("INSTANCE_ID_RESET", assertThrows(java.io.IOException.class, () -> reply.then(answer.apply(new String[] {"error", "RST"}))).getMessage());
        assertEquals("TOO_MANY_REGISTRATIONS", assertThrows(java.io.IOException.class,
                () -> reply.then(answer.apply(new String[] {"error", "TOO_MANY_REGISTRATIONS"}))).getMessage());
        // A reply with no keys at all is reported as SERVICE_NOT_AVAILABLE.
        assertEquals("SERVICE_NOT_AVAILABLE", assertThrows(java.io.IOException.class, () -> reply.then(answer.apply(new String[0]))).getMessage());
    }
}

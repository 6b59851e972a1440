/*
 * Two unrelated callbacks share one object. accept turns a chat server reply into bot messages,
 * tag buttons and follow-up results on a ChattingActivity. apply runs on an open SQLiteDatabase
 * handed in by SQLiteEventStore. In mode 0 it stores one event: it checks the cache size, finds or
 * creates the transport context row, inserts the event inline or in chunks, then its metadata.
 * Other modes execute a statement, run a query through withCursor, then delete rows by attempt
 * count.
 */
package app.events;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import io.reactivex.rxjava3.functions.Consumer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;

import api.PlanTier;
import api.ResultData;
import app.callback.CallbackDispatcher;
import app.chatting.ChatMessage;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.datatransport.runtime.EventInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves two callbacks. accept and each apply mode cast holder, source and extra to
 * different types, so the constructor arguments must match the callback that will run.
 */
public final class EventWriter implements SQLiteEventStore.Function,
        Consumer {
    /**
     * For accept this is the image URL String. For every apply mode it is the SQLiteEventStore.
     */
    public final Object holder;
    /**
     * For accept this is the ChattingActivity. In mode 0 it is the EventInternal, and in other
     * modes the SQL statement to execute.
     */
    public final Object source;
    // selects which of the merged callbacks this instance performs
    public final int mode;
    /**
     * For accept this is the PlanTier. In mode 0 it is the TransportContext, and in other modes
     * the query string.
     */
    public final Object extra;

    public EventWriter(Object holder, Object source, Object extra, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.source = source;
        this.extra = extra;
    }

    @Override
    public void accept(Object resultObj) throws JSONException {
        String imageUrl = (String) this.holder;
        ChattingActivity activity = (ChattingActivity) this.source;
        PlanTier tagType = (PlanTier) this.extra;
        ResultData result = (ResultData) resultObj;
        // A status other than 200, or a null body even with 200, goes straight to the activity's
        // error display.
        if (result.statusCode == 200 && result.resultData != null) {
            JSONObject json = new JSONObject(result.resultData);
            ChatMessage botMessage;
            // With no image URL, nothing happens unless both "contents" and "seratag" are present.
            if (imageUrl == null) {
                if (json.has("contents") && json.has("seratag")) {
                    String contents = json.getString("contents");
                    // The tag array is stored on the activity first and then read back from that
                    // field to build the button labels.
                    activity.messageCache = json.getJSONArray("seratag");

                    botMessage = new ChatMessage();
                    botMessage.imageUrl = contents;
                    botMessage.setContentTypeFromValue(1);
                    botMessage.setKindFromValue(1);
                    activity.appendMessage(botMessage);

                    List<String> tagList = new ArrayList<>();
                    JSONArray tags = activity.messageCache;
                    if (tags != null) {
                        final int length = tags.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject item = tags.getJSONObject(index);
                            // A tag entry without "tag_name" is labelled "Unknown".
                            tagList.add(item.has("tag_name") ? item.getString("tag_name") : "Unknown");
                        }
                    }

                    // A button without a tag of its own is hidden, so fewer than four tags still work.
                    int[] buttons = {R.id.chatting_test_chooser_first, R.id.chatting_test_chooser_second,
                            R.id.chatting_test_chooser_third, R.id.chatting_test_chooser_fourth};
                    // With two tags, buttons 0 and 1 show those names while buttons 2 and 3 are
                    // GONE with empty text. Tags beyond the fourth get no button.
                    for (int index = 0; index < buttons.length; index++) {
                        // findCachedView's result is cast to Button, so each id must resolve to a
                        // Button view.
                        Button button = (Button) activity.findCachedView(buttons[index]);
                        button.setVisibility(index < tagList.size() ? View.VISIBLE : View.GONE);
                        button.setText(index < tagList.size() ? tagList.get(index) : "");
                    }
                }
            } else {
                // getString throws JSONException when contents is absent, so accept ends without
                // appending anything.
                String message = json.getString("contents");
                if (message != null) {
                    botMessage = new ChatMessage();
                    botMessage.imageUrl = message;
                    botMessage.setContentTypeFromValue(1);
                    botMessage.setKindFromValue(2);
                    activity.appendMessage(botMessage);

                    // Ordinal 0 maps to Second and ordinal 1 to Third. Any higher ordinal leaves
                    // tier null and falls through to the result branches below.
                    int ordinal = tagType.ordinal();
                    PlanTier tier = null;
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            tier = PlanTier.Third;
                        }
                    } else {
                        tier = PlanTier.Second;
                    }

                    // A mapped tier requests the next personal tag. Otherwise tagging mode shows
                    // results with no follow messages, and any other case reads the follow-up
                    // list.
                    if (tier != null) {
                        activity.sendPersonalTag(tier, null);
                    } else if (activity.taggingMode) {
                        activity.showTestResults(null);
                    } else {
                        // getJSONObject and getJSONArray throw JSONException when "followmsg" or
                        // its "item" array is absent.
                        JSONArray followMsgArray = json.getJSONObject("followmsg").getJSONArray("item");
                        // An empty item array shows nothing at all, not even an empty result list.
                        if (followMsgArray.length() > 0) {
                            List<String> followMsgList = new ArrayList<>();
                            int length = followMsgArray.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject item = followMsgArray.getJSONObject(index);
                                followMsgList.add(item.getString("contents"));
                            }
                            activity.showTestResults(followMsgList);
                        }
                    }
                }
            }
        } else {
            activity.showResultError(result);
        }
    }

    @Override
    public Object apply(Object connection) {
        // Only mode 0 inserts. Every other mode runs the statement-and-query path.
        switch (this.mode) {
            case 0: {
                SQLiteEventStore database = (SQLiteEventStore) this.holder;
                EventInternal event = (EventInternal) this.source;
                TransportContext context = (TransportContext) this.extra;
                SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) connection;
                // Used size is page_size times page_count, e.g. 4096 × 250 = 1,024,000 bytes,
                // compared against the configured maximum.
                SQLiteStatement pageCountQuery = database.getDatabase().compileStatement("PRAGMA page_count");
                long pageCount = pageCountQuery.simpleQueryForLong();
                pageCountQuery.close();
                SQLiteStatement pageSize = database.getDatabase().compileStatement("PRAGMA page_size");
                long usedBytes = pageSize.simpleQueryForLong() * pageCount;
                pageSize.close();
                long maxStorage = database.config.getMaxStorageBytes();
                // At or above the limit, the event is not stored: one drop is recorded as
                // CACHE_FULL for its transport name, and -1L is returned in place of a row id.
                if (usedBytes >= maxStorage) {
                    database.recordLogEventDropped(1L, LogEventDropped.Reason.CACHE_FULL, event.getTransportName());
                    return -1L;
                }
                // An existing context row is reused. Otherwise a new one is inserted with
                // next_request_ms 0, and its row id is used for the event.
                Long contextId = database.findContextId(sqLiteDatabase, context);
                long contextIdFromDb;
                if (contextId != null) {
                    contextIdFromDb = contextId.longValue();
                } else {
                    ContentValues contextValues = new ContentValues();
                    contextValues.put("backend_name", context.getBackendName());
                    contextValues.put("priority", Integer.valueOf(PriorityMapping.toInt(context.getPriority())));
                    contextValues.put("next_request_ms", Integer.valueOf(0));
                    if (context.getExtras() != null) {
                        // Extras are stored as Base64 text with default flags, and the column is
                        // omitted when there are none.
                        contextValues.put("extras", Base64.encodeToString(context.getExtras(), 0));
                    }
                    contextIdFromDb = sqLiteDatabase.insert("transport_contexts", null, contextValues);
                }
                int maxRowSize = database.config.getMaxBlobBytes();
                byte[] bytes = event.getEncodedPayload().getBytes();
                // A payload up to the blob limit goes in the events row itself. A larger one
                // leaves an empty payload there and is split below.
                boolean insertInline = bytes.length <= maxRowSize;
                ContentValues values = new ContentValues();
                values.put("context_id", Long.valueOf(contextIdFromDb));
                values.put("transport_name", event.getTransportName());
                values.put("timestamp_ms", Long.valueOf(event.getEventMillis()));
                values.put("uptime_ms", Long.valueOf(event.getUptimeMillis()));
                values.put("payload_encoding", event.getEncodedPayload().getEncoding().getName());
                values.put("code", event.getCode());
                values.put("num_attempts", (Integer) 0);
                values.put("inline", Boolean.valueOf(insertInline));
                values.put("payload", insertInline ? bytes : new byte[0]);
                long eventId = sqLiteDatabase.insert("events", null, values);
                // payloads too large for one row are stored in numbered chunks
                if (!insertInline) {
                    // For 2500 bytes with a 1000-byte limit, ceil(2.5) gives 3 chunks: sequence 1
                    // holds bytes 0–999, 2 holds 1000–1999, and 3 holds 2000–2499.
                    int length = (int) Math.ceil(((double) bytes.length) / ((double) maxRowSize));
                    for (int sequence = 1; sequence <= length; sequence++) {
                        // Math.min trims the last chunk to the array end, so it may be shorter
                        // than the limit.
                        byte[] chunk = Arrays.copyOfRange(bytes, (sequence - 1) * maxRowSize, Math.min(sequence * maxRowSize, bytes.length));
                        ContentValues chunkValues = new ContentValues();
                        chunkValues.put("event_id", Long.valueOf(eventId));
                        chunkValues.put("sequence_num", Integer.valueOf(sequence));
                        chunkValues.put("bytes", chunk);
                        sqLiteDatabase.insert("event_payloads", null, chunkValues);
                    }
                }
                // Each metadata entry becomes its own event_metadata row tied to the new event id.
                Map<String, String> metadata = Collections.unmodifiableMap(event.getMetadata());
                for (Map.Entry<String, String> entry : metadata.entrySet()) {
                    ContentValues metadataValues = new ContentValues();
                    metadataValues.put("event_id", Long.valueOf(eventId));
                    metadataValues.put("name", entry.getKey());
                    metadataValues.put("value", entry.getValue());
                    sqLiteDatabase.insert("event_metadata", null, metadataValues);
                }
                return Long.valueOf(eventId);
            }
            default: {
                SQLiteEventStore database = (SQLiteEventStore) this.holder;
                String statement = (String) this.source;
                String query = (String) this.extra;
                SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) connection;
                Objects.requireNonNull(database);
                // The statement runs before the query, so the cursor sees its effects.
                sqLiteDatabase.compileStatement(statement).execute();
                Cursor cursor = sqLiteDatabase.rawQuery(query, null);
                // The cursor is passed to withCursor together with a CallbackDispatcher built on
                // the same store with mode 3.
                SQLiteEventStore.withCursor(cursor, new CallbackDispatcher(database, 3));
                // The deletion runs only after the cursor pass, so rows it removes can still
                // appear in that pass.
                sqLiteDatabase.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                // This path has no result to report and returns null.
                return null;
            }
        }
    }
}

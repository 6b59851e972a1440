/*
 * Passes two captured values, target and argument, into callbacks invoked by library code, where
 * each method casts the pair to the types it needs. One instance is therefore valid only for the
 * callback and kind its creator wires it to. Some methods write to shared stores or Realm objects,
 * one chains two handlers in a fixed order, and one turns a server product list into a billing
 * request whose result goes to the given listener. Checked exceptions leave through sneakyThrow
 * rather than being declared.
 */
package app.callback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import io.reactivex.rxjava3.core.Completable;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Action;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import com.dorredor.faceting.billing.BillingActivity;

import app.mylist.chat.ChatRoom;
import app.billing.BillingManager;
import com.android.billingclient.api.SkuDetailsResponseListener;
import app.billing.SkuDetailsFetcher;
import api.ResultData;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback holding two captured values; {@code kind} selects which behaviour runs.
 */
public final class PairedCallback implements SynchronizationGuard.CriticalSection, Deferred.DeferredHandler, Consumer, Realm.Transaction, Action {
    /**
     * Only execute() branches on this: 0 loads the context's batch from the uploader's cache; any
     * other value reports the map entries.
     */
    public final int kind;

    /**
     * First captured value; its expected type depends on the method invoked.
     */
    public final Object target;
    /**
     * Second captured value, cast independently of target; some methods accept it as null.
     */
    public final Object argument;

    public PairedCallback(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0: {
                Uploader uploader = (Uploader) target;
                TransportContext transportContext = (TransportContext) argument;
                // Returns whatever the uploader's event store yields for this transport context.
                return uploader.eventStore.loadBatch(transportContext);
            }
            default: {
                Uploader uploader = (Uploader) target;
                Map map = (Map) argument;
                Objects.requireNonNull(uploader);
                // Each entry maps a log source to a count. For example, an entry mapping "src" to
                // 3 records 3 events dropped for src with reason INVALID_PAYLOD.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    uploader.clientHealthMetricsStore.recordLogEventDropped(((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
            }
        }
    }

    /**
     * Hands the same provider first to target and then to argument, so two handlers share one
     * notification; if the first throws, the second is never called.
     */
    @Override
    public final void handle(Provider provider) {
        Deferred.DeferredHandler first = (Deferred.DeferredHandler) target;
        Deferred.DeferredHandler second = (Deferred.DeferredHandler) argument;
        first.handle(provider);
        second.handle(provider);
    }

    /**
     * On a 200 response with a body, collects each product's appstoreid, stores its JSON in
     * receiptsByProductId under that id, and then asks the billing manager to fetch SKU details
     * for those ids, reporting to listener. Other responses do nothing.
     */
    @Override
    public final void accept(Object obj) {
        try {
            BillingActivity billingActivity = (BillingActivity) target;
            SkuDetailsResponseListener listener = (SkuDetailsResponseListener) argument;
            ResultData resultData = (ResultData) obj;
            if (resultData.statusCode == 200 && resultData.resultData != null) {
                JSONArray products = new JSONObject(resultData.resultData).getJSONArray("product");
                int length = products.length();
                ArrayList list = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject productJson = products.getJSONObject(i);
                    String productId = productJson.getString("appstoreid");
                    list.add(productId);
                    billingActivity.receiptsByProductId.put(productId, productJson);
                }
                BillingManager billingManager = billingActivity.billingManager;
                // An unset billing manager raises Kotlin's uninitialized-property error; the
                // following throw null only marks that control cannot continue.
                if (billingManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBillingManager");
                    throw null;
                }
                billingManager.executeRequest(new SkuDetailsFetcher(list, billingManager, listener));
            }
        } catch (Throwable thrown) {
            // JSONException from parsing leaves unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Either value may be null and is then skipped; the results are deleted before the room.
     */
    @Override
    public final void execute(Realm realm) {
        RealmResults results = (RealmResults) target;
        ChatRoom chatRoom = (ChatRoom) argument;
        if (results != null) {
            results.deleteAllFromRealm();
        }
        if (chatRoom != null) {
            chatRoom.deleteFromRealm();
        }
    }

    @Override
    public final void run() {
        StompClient client = (StompClient) target;
        String path = (String) argument;
        // Both entries for the path are removed before UNSUBSCRIBE is sent; a path with no entry
        // in topics sends a null id.
        client.streamMap.remove(path);
        String id = client.topics.get(path);
        client.topics.remove(path);
        Log.d("StompClient", "Unsubscribe path: " + path + " id: " + id);
        // onErrorComplete turns a failed send into completion, so the unsubscribe never reports an
        // error.
        Completable completable = client.send(new StompMessage("UNSUBSCRIBE", Collections.singletonList(new StompHeader("id", id)), null));
        completable.onErrorComplete().subscribe();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the original throwable; the return type exists only so callers
        // can write throw.
        throw (T) thrown;
    }
}

/*
 * Stand-in for the Facebook SDK (see ../AccessToken.java): the activity-result callbacks by
 * request code, per manager and for the whole process.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    /**
     * Both maps are public and filled directly in this stub, where the SDK adds entries through
     * registerCallback and registerStaticCallback.
     */
    public static final Map<Integer, Callback> staticCallbacks = new HashMap<>();
    public final Map<Integer, Callback> callbacks = new HashMap<>();

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            synchronized (CallbackManagerImpl.class) {
                callback = staticCallbacks.get(requestCode);
            }
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}

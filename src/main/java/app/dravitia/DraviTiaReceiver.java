/*
 * Turns any broadcast it receives into a badge refresh on the pool screen. The context and intent
 * are not read, so every broadcast it is registered for has the same effect.
 */
package app.dravitia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorredor.faceting.draviTia.DraviTiaActivity;

public final class DraviTiaReceiver extends BroadcastReceiver {

    public final DraviTiaActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        DraviTiaActivity draviTiaActivity = this.activity;
        draviTiaActivity.fetchBadge();
    }

    public DraviTiaReceiver(DraviTiaActivity draviTiaActivity) {
        this.activity = draviTiaActivity;
    }
}

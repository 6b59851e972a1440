/*
 * Routes DraviTiaActivity's results and responses by an index fixed at construction, so one class
 * backs several registrations. Both paths read state the activity holds. The test-chat path needs
 * testDoneARLauncher to be set. The push-switch path needs userInfo loaded and the navigation
 * drawer view in place.
 */
package app.dravitia;

import io.reactivex.rxjava3.functions.Consumer;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;
import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.draviTia.DraviTiaActivity;

import api.ContentType;
import api.ResultData;

import app.listeners.UserInfo;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

import java.util.Objects;

/**
 * Serves two callback kinds for DraviTiaActivity. As an ActivityResultCallback, index 0 starts
 * the test chat and any other index refreshes user info. As a Consumer, index 2 handles the
 * push-switch response and any other index the version response.
 */
public final class DraviTiaCallback implements ActivityResultCallback, Consumer {

    /**
     * Selects the branch in both callbacks. Each instance keeps the value it was constructed with.
     */
    public final int index;

    public final DraviTiaActivity activity;

    @Override
    public final void onActivityResult(Object object) {
        switch (this.index) {
            case 0: {
                DraviTiaActivity draviTiaActivity = this.activity;
                ActivityResult activityResult = (ActivityResult) object;
                // A cancelled or other result does nothing.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = new Intent(draviTiaActivity, ChattingActivity.class);
                    // The roomType extra marks the chat to open as a test-type room.
                    intent.putExtra("roomType", ContentType.Test);
                    ActivityResultLauncher<Intent> launcher = draviTiaActivity.testDoneARLauncher;
                    // The launcher is a late-initialised field of the activity. If it was never
                    // set, Intrinsics throws UninitializedPropertyAccessException naming it, and
                    // the throw null after it is never reached.
                    if (launcher == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("testDoneARLauncher");
                        throw null;
                    }
                    launcher.launch(intent);
                }
                return;
            }
        }
        DraviTiaActivity draviTiaActivity = this.activity;
        ActivityResult activityResult = (ActivityResult) object;
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            // Passes false to the activity's user-info fetch. DraviTiaResultCallback makes the
            // same call with true after resetting the pool.
            draviTiaActivity.fetchUserInfo(false);
        }
    }

    @Override
    public final void accept(Object object) throws JSONException {
        switch (this.index) {
            case 2: {
                DraviTiaActivity draviTiaActivity = this.activity;
                ResultData resultData = (ResultData) object;
                if (resultData.statusCode == 200) {
                    NavigationView navigationView = (NavigationView) draviTiaActivity.findCachedView(R.id.dating_pool_nav_view);
                    int pushItemId = R.id.nav_item_push;
                    // The switch lives in the action view of the push menu item. A null switch is
                    // skipped, which leaves its state as it was.
                    SwitchCompat switchCompat = (SwitchCompat) navigationView.getMenu().findItem(pushItemId).getActionView().findViewById(R.id.menu_switch);
                    if (switchCompat != null) {
                        UserInfo userInfo = draviTiaActivity.userInfo;
                        // Throws NullPointerException if the activity has not loaded user info
                        // yet.
                        Objects.requireNonNull(userInfo);
                        // The switch shows the isPublic flag held in the activity's userInfo, not
                        // a value read from the response body.
                        switchCompat.setChecked(userInfo.isPublic);
                    }
                } else {
                    draviTiaActivity.showResultError(resultData);
                }
                return;
            }
        }
        // Any index other than 2, including 0, lands here and treats the value as a version
        // response.
        DraviTiaActivity.onVersionResponse(this.activity, (ResultData) object);
    }

    public DraviTiaCallback(DraviTiaActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }
}

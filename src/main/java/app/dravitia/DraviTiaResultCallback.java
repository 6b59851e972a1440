/*
 * After a screen returns RESULT_OK, clears the current pool and reloads user info with the flag
 * set. After a 200 response, loads the pool if the user is visible and shows the test screen
 * otherwise. Any other status, and any other activity result, leaves the screen as it is.
 */
package app.dravitia;

import android.app.Activity;
import io.reactivex.rxjava3.functions.Consumer;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dorredor.faceting.draviTia.DraviTiaActivity;

import api.ResultData;

import app.listeners.UserInfo;

import java.util.Objects;

/**
 * Callbacks for DraviTiaActivity: one for an activity result and one for a server response.
 */
public final class DraviTiaResultCallback implements ActivityResultCallback, Consumer {

    public final DraviTiaActivity activity;

    @Override
    public final void onActivityResult(Object object) {
        DraviTiaActivity draviTiaActivity = this.activity;
        ActivityResult activityResult = (ActivityResult) object;
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            draviTiaActivity.resetPool();
            draviTiaActivity.fetchUserInfo(true);
        }
    }

    @Override
    public final void accept(Object object) {
        DraviTiaActivity draviTiaActivity = this.activity;
        ResultData resultData = (ResultData) object;
        if (resultData.statusCode == 200) {
            UserInfo userInfo = draviTiaActivity.userInfo;
            // Throws NullPointerException if user info has not been loaded when the response
            // arrives.
            Objects.requireNonNull(userInfo);
            if (userInfo.isVisible) {
                draviTiaActivity.fetchDraviTia(true, null);
            } else {
                draviTiaActivity.showTestFragment();
            }
        }
    }

    public DraviTiaResultCallback(DraviTiaActivity draviTiaActivity) {
        this.activity = draviTiaActivity;
    }
}

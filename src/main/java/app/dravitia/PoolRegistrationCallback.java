/*
 * Serves the pool registration screen in two roles. As a Facebook Graph callback, it turns the
 * returned user id into a large profile-picture address and opens the preview screen for a result.
 * It then dismisses the dialog whether or not an id came back. As a response consumer, a 200 reply
 * sets RESULT_OK and closes the screen, and any other status shows the error.
 */
package app.dravitia;

import io.reactivex.rxjava3.functions.Consumer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorredor.faceting.draviTia.PoolRegistrationActivity;
import com.dorredor.faceting.draviTia.PreviewActivity;

import api.ResultData;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoolRegistrationCallback implements GraphRequest.GraphJSONObjectCallback, Consumer {

    public final PoolRegistrationActivity activity;

    @Override
    public final void onCompleted(JSONObject object, GraphResponse response) throws JSONException {
        PoolRegistrationActivity poolRegistrationActivity = this.activity;
        boolean hasId = object != null && object.has("id");
        if (hasId) {
            // The id is placed in the path as given. The query asks for a large 600 by 600 image
            // with redirect enabled.
            String pictureUrl = "http://graph.facebook.com/" + object.getString("id") + "/picture?type=large&redirect=true&width=600&height=600";
            Intent intent = new Intent(poolRegistrationActivity, PreviewActivity.class);
            intent.putExtra("image", Uri.parse(pictureUrl));
            // The preview result returns to the activity's onActivityResult under
            // REQUEST_PREVIEW_IMAGE.
            poolRegistrationActivity.startActivityForResult(intent, poolRegistrationActivity.REQUEST_PREVIEW_IMAGE);
        }
        poolRegistrationActivity.dismissDialogFragment();
    }

    @Override
    public final void accept(Object object) throws JSONException {
        PoolRegistrationActivity poolRegistrationActivity = this.activity;
        ResultData resultData = (ResultData) object;
        if (resultData.statusCode == 200) {
            poolRegistrationActivity.setResult(Activity.RESULT_OK);
            poolRegistrationActivity.finish();
        } else {
            poolRegistrationActivity.showResultError(resultData);
        }
    }

    public PoolRegistrationCallback(PoolRegistrationActivity poolRegistrationActivity) {
        this.activity = poolRegistrationActivity;
    }
}

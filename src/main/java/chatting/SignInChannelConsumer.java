/*
 * Dismisses the activity's dialog fragment on every reply, then branches on status. A 200 with a
 * body saves login info under the channel's code and replaces this screen. A 404 fills a profile
 * with the channel details and shows the sign-up form; anything else shows the error.
 */
package chatting;

import api.ChattingApi;
import api.LoginType;
import api.ResultData;
import app.listeners.UserInfo;
import app.ui.screen.UserDetailFragment;

import android.content.Intent;
import android.os.Bundle;

import com.dorredor.faceting.R;
import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.dorredor.faceting.intro.SignInUpActivity;

import io.reactivex.rxjava3.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a channel sign-in (PUT user/login). A known account keeps its tokens and opens the
 * dating pool; an account the server does not know (404) keeps the channel and goes on to the
 * user-details form to sign up; any other answer shows the server's error.
 */
public final class SignInChannelConsumer implements Consumer<Object> {
    public final LoginType loginType;
    public final SignInUpActivity activity;
    public final String channelId;
    public final String channelToken;

    public SignInChannelConsumer(LoginType loginType, SignInUpActivity activity, String channelId, String channelToken) {
        this.loginType = loginType;
        this.activity = activity;
        this.channelId = channelId;
        this.channelToken = channelToken;
    }

    @Override
    public void accept(Object object) throws JSONException {
        ResultData result = (ResultData) object;
        activity.dismissDialogFragment();
        // A 200 without a body falls through to the error branch, not to sign-up.
        if (result.statusCode == 200 && result.resultData != null) {
            ChattingApi.Companion.saveLoginInfo(activity, new JSONObject(result.resultData), loginType.code);
            activity.startActivity(new Intent(activity, DraviTiaActivity.class));
            // finish removes the sign-in screen, so back does not return to it.
            activity.finish();
        } else if (result.statusCode == 404) {
            if (activity.userProfile == null) {
                // An existing profile is reused, and only its three channel fields are
                // overwritten.
                activity.userProfile = new UserInfo(-1);
            }
            UserInfo profile = activity.userProfile;
            profile.channelType = loginType.code;
            profile.channelId = channelId;
            profile.channelToken = channelToken;
            UserDetailFragment fragment = new UserDetailFragment();
            Bundle arguments = new Bundle();
            // The key comes from the fragment itself, so the writer and the reader use the same
            // key; UserInfo must be Serializable for this call.
            arguments.putSerializable(fragment.getUserInfoKey(), profile);
            fragment.setArguments(arguments);
            // Replaces whatever fills the sign-in container, passing the sign-up string along with
            // the fragment.
            activity.replaceFragment(R.id.sign_in_sign_up_container, fragment, activity.getString(R.string.login_sign_up));
        } else {
            activity.showResultError(result);
        }
    }
}

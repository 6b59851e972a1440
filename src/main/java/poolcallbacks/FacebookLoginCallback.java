/*
 * The Facebook SDK calls one of these three methods when a login ends, and each one hands control
 * back to the registration activity. On success the new access token goes to its profile fetch.
 * Cancel and error take the same path, and the error's details are not passed on.
 */
package poolcallbacks;

import com.dorredor.faceting.draviTia.PoolRegistrationActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * The Facebook login started for a profile photo: a signed-in user's profile is fetched next;
 * cancelling or failing only closes the loading dialog.
 */
public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    public final PoolRegistrationActivity activity;

    public FacebookLoginCallback(PoolRegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult result) {
        activity.fetchFacebookProfile(result.getAccessToken());
    }

    @Override
    public void onCancel() {
        activity.dismissDialogFragment();
    }

    @Override
    public void onError(FacebookException error) {
        activity.dismissDialogFragment();
    }
}

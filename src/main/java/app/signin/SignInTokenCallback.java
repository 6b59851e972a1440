/*
 * Receives Facebook login outcomes for SignInUpActivity. A success carrying a result passes its
 * access token to requestFacebookProfile, while a null result does nothing. Cancel and error only
 * dismiss the dialog fragment.
 */
package app.signin;

import com.dorredor.faceting.intro.SignInUpActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public final class SignInTokenCallback implements FacebookCallback {
  public final SignInUpActivity signInActivity;

  public SignInTokenCallback(SignInUpActivity signInActivity) {
    this.signInActivity = signInActivity;
  }

  /**
   * On login success.
   *
   * @param result Result of the login
   */
  @Override public void onSuccess(Object result) {
    LoginResult signInResult = (LoginResult) result;
    if (signInResult != null) {
      AccessToken accessToken = signInResult.getAccessToken();
      signInActivity.requestFacebookProfile(accessToken);
    }
  }

  /**
   * On login canceled.
   */
  @Override public void onCancel() {
    signInActivity.dismissDialogFragment();
  }

  /**
   * On login error.
   */
  @Override public void onError(FacebookException error) {
    // The exception is neither shown nor logged here; the dialog just closes.
    signInActivity.dismissDialogFragment();
  }
}

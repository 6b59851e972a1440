package app.signin;

import com.dorredor.faceting.intro.SignInUpActivity;

import auth.AuthToken;
import auth.LoginListener;
import session.SignInResult;

public final class SignInTokenCallback implements LoginListener {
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
    // A null result does nothing and leaves the dialog fragment open; only cancel and error
    // dismiss it here.
    SignInResult signInResult = (SignInResult) result;
    if (signInResult != null) {
      AuthToken accessToken = signInResult.accessToken;
      // A non-null result passes its access token on to the profile request.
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
  @Override public void onError() {
    signInActivity.dismissDialogFragment();
  }
}

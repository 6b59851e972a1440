/*
 * One Consumer class handles both outcomes of a sign-in request on SignInUpActivity, chosen by
 * selector. Selector 0 treats the argument as a Throwable and shows its text. Any other value
 * treats it as a ResultData, shows an error for a non-200 status, and dismisses the dialog
 * fragment whether or not the status was 200.
 */
package app.signin;

import io.reactivex.rxjava3.functions.Consumer;

import com.dorredor.faceting.common.AtLastActivity;
import com.dorredor.faceting.intro.SignInUpActivity;

import org.json.JSONException;

import api.ResultData;

public final class SignInCallback implements Consumer {
  public final SignInUpActivity signInActivity;
  public final int selector;

  public SignInCallback(SignInUpActivity signInActivity, int selector) {
    this.selector = selector;
    this.signInActivity = signInActivity;
  }

  /**
   * Performs this operation on the given argument.
   *
   * @param object the input argument
   */
  @Override public void accept(Object object) throws JSONException {
    switch (selector) {
      case 0 -> {
        Throwable error = (Throwable) object;
        signInActivity.showError(error.toString(), null, null);
      }
      default -> {
        ResultData result = (ResultData) object;
        if (result.statusCode != 200) signInActivity.showResultError(result);
        signInActivity.dismissDialogFragment();
      }
    }
  }
}

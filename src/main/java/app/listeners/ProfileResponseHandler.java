/*
 * Consumes the results of the profile screen's network calls and picks its behaviour by a type
 * fixed at construction. A save response updates edit mode and the activity result, a like
 * response may open a match dialog, and an error becomes a message for the user. Every path
 * reports back through methods on the same ProfileActivity.
 */
package app.listeners;

import io.reactivex.rxjava3.functions.Consumer;

import android.app.Activity;
import android.system.ErrnoException;

import com.dorredor.faceting.R;
import com.dorredor.faceting.user.ProfileActivity;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import api.ResultData;
import app.dialogs.DialogCallback;

/**
 * Type 0 handles the profile save, 1 the like request. Any other type treats value as a Throwable.
 */
public final class ProfileResponseHandler implements Consumer {
  public final int type;
  public final ProfileActivity profileActivity;
  
  /**
   * @param value the server result, or the error when handling a failure
   */
  @Override
  public final void accept(Object value) throws JSONException {
    String errorMessage;
    switch (type) {
      case 0:
        ResultData result = (ResultData) value;
        // Only status 200 counts as success; on success the screen leaves edit mode and shows a
        // done message.
        if (result.statusCode == 200) {
          this.profileActivity.editMode = false;
          this.profileActivity.updateEditMode();
          this.profileActivity.showDialogByResIds(
          R.string.app_name, R.string.profile_edit_done, null, null, null);
          // RESULT_OK tells the caller the profile changed.
          this.profileActivity.setResult(Activity.RESULT_OK);
        } else {
          // Any status other than 200 is shown through showResultError.
          this.profileActivity.showResultError(result);
        }

        return;
      case 1:
        result = (ResultData) value;
        // The progress dialog opened when the like was sent is closed before any outcome is shown.
        this.profileActivity.dismissDialogFragment();
        // A missing body is treated like a failed status, because the match status is read from
        // the body.
        if (result.statusCode != 200 || result.resultData == null) {
          this.profileActivity.showResultError(result);
          return;
        }

        // getString throws JSONException when the body has no status field, and accept declares
        // that exception.
        JSONObject responseData = new JSONObject(result.resultData);
        // Only a Matched status opens the dialog; any other status ends with nothing shown.
        if (Objects.equals(responseData.getString("status"), api.PairStatus.Matched.code)) {
          String matchedUserName = responseData.has("name") ?
                responseData.getString("name") : (String)("" + profileActivity.getString(R.string.unknown));
          String title = profileActivity.getString(R.string.like_matched_title);
          String message = profileActivity.getString(R.string.like_matched_msg, new Object[]{matchedUserName});
          String cancelTitle = profileActivity.getString(R.string.like_chatting_later);
          String okTitle = profileActivity.getString(R.string.like_chatting_start);
          // The dialog offers to chat later or now, and its buttons go to DialogCallback type 2.
          DialogCallback dialogCallback = new DialogCallback(profileActivity, 2);
          profileActivity.showAlertDialog(title, message, cancelTitle, okTitle, dialogCallback);
          return;
        }

        return;
      default:
        Throwable error = (Throwable) value;
        boolean isNetworkError;
        // These four exception types count as connection problems. SocketTimeoutException is
        // listed on its own because it is not a subclass of SocketException.
        if (!(error instanceof ErrnoException) && !(error instanceof SocketException)
            && !(error instanceof SocketTimeoutException) && !(error instanceof SSLException)) {
          isNetworkError = false;
        } else {
          isNetworkError = true;
        }

        if (isNetworkError) {
          errorMessage = this.profileActivity.getString(R.string.error_network_connection);
        } else {
          errorMessage = error.getLocalizedMessage();
        }
        // An error without a localized message falls back to the generic error string.
        if (errorMessage == null) {
          errorMessage = this.profileActivity.getString(R.string.error);
        }
        profileActivity.showError(errorMessage, null, null);
    }
  }

  public ProfileResponseHandler(ProfileActivity activity, int response) {
    this.type = response;
    this.profileActivity = activity;
  }
}

/*
 * Handles the user-profile response on the splash screen and chooses the next screen. accept
 * expects a ResultData. On status 200 with a body, it parses the profile with parseUserInfo. A
 * visible profile with six or more answers triggers a GET to the DraviTia endpoint with
 * request_cnt 3; that call is tracked in the activity's disposables and handed to a MultiCallback
 * on the main thread. Every other parsed profile opens DraviTiaActivity with the profile as the
 * userInfo extra and finishes the splash. Any other status, or a null body, clears the session and
 * returns to login.
 */
package app.signin;

import io.reactivex.rxjava3.functions.Consumer;

import android.content.ContentValues;
import android.content.Intent;

import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.dorredor.faceting.intro.SplashActivity;

import api.ApiEndpoint;
import api.ChattingApi;
import api.HttpMethod;
import api.ResultData;
import app.callback.MultiCallback;
import app.listeners.UserInfo;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public final class DraviTiaLoader implements Consumer {
  public final int userId;
  public final SplashActivity splashActivity;

  public DraviTiaLoader(int userId, SplashActivity splashActivity) {
    this.userId = userId;
    this.splashActivity = splashActivity;
  }

  /**
   * Performs this operation on the given argument.
   *
   * @param object the input argument
   */
  @Override public void accept(Object object) throws JSONException {
    // Any argument that is not a ResultData throws ClassCastException here.
    ResultData result = (ResultData) object;
    if (result.statusCode == 200 && result.resultData != null) {
      UserInfo userInfo = parseUserInfo(userId, result.resultData);
      Intent intent;
      // Both branches open DraviTiaActivity; only a visible profile with at least six answers
      // goes through the request instead.
      if (userInfo.isVisible) {
        // parseUserInfo fills this from getInt, so it is non-null for parsed profiles. For
        // example, qanum 6 takes the request path, while qanum 5 opens the activity directly.
        Integer qaNum = userInfo.questionCount;
        // A visible profile with at least six answers requests the dating pool first
        if (qaNum != null && qaNum.intValue() >= 6) {
          ContentValues values = new ContentValues();
          values.put("request_cnt", Integer.valueOf(3));
          // The request runs on the io scheduler and is observed on the main thread, so
          // MultiCallback runs on the UI thread. It receives userInfo and the count 6.
          splashActivity.disposables.add(ChattingApi.Companion.createRequest(splashActivity, ApiEndpoint.DraviTia, HttpMethod.GET, values)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new MultiCallback(splashActivity, userInfo, 6)));
          // Returning here means this method neither starts an activity nor finishes the splash.
          return;
        }
        intent = new Intent(splashActivity, DraviTiaActivity.class);
      } else {
        intent = new Intent(splashActivity, DraviTiaActivity.class);
      }
      intent.putExtra("userInfo", userInfo);
      splashActivity.startAndFinish(intent);
    } else {
      splashActivity.clearSessionAndGoToLogin(true);
    }
  }

  /** The user's profile as GET users/{id} answers it. */
  public static UserInfo parseUserInfo(int userId, String body) throws JSONException {
    UserInfo userInfo = new UserInfo(userId);
    // getString and getInt throw JSONException when a key is missing, and that exception
    // propagates out of accept.
    JSONObject json = new JSONObject(body);
    userInfo.description = json.getString("description");
    userInfo.username = json.getString("username");
    userInfo.userId = json.getString("userid");
    userInfo.job = json.getString("job");
    userInfo.location = json.getString("location");
    userInfo.url = json.getString("url");
    json.getJSONArray("profiletag").toString();
    userInfo.questionCount = json.getInt("qanum");
    // Each of these flags is true only for an exact "Y"; "y" or "N" gives false.
    userInfo.profileComplete = json.getString("complete").equals("Y");
    userInfo.isPublic = json.getString("pushyn").equals("Y");
    userInfo.isVisible = json.getString("visibility").equals("Y");
    return userInfo;
  }
}

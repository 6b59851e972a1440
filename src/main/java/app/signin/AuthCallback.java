/*
 * Hooks the Apple sign-in dialog uses to report readiness, results and errors.
 */
package app.signin;

import org.json.JSONObject;

public interface AuthCallback {
  void onError(Exception error);
  void onResult(JSONObject obj);
  void onReady();
}

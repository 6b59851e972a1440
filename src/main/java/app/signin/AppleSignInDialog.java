/*
 * Runs Sign in with Apple inside a WebView that fills the dialog and reports the outcome through
 * an AuthCallback. onCreate builds the WebView with JavaScript enabled, and loadAuthPage opens the
 * authorization URL. When any page other than the redirect address finishes loading, the WebView
 * is resized and onReady fires. When the redirect page finishes, awaitingResult is set and a
 * script logs the first pre element's HTML to the console. The chrome client parses that message
 * as JSON, passes it to onResult or onError, clears the flag, blanks the WebView and dismisses the
 * dialog.
 */
package app.signin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppleSignInDialog extends Dialog {
  public WebView webView;
  public final AuthCallback callback;
  /**
   * Console messages are ignored until the redirect page sets this flag. It is cleared after the
   * first result is delivered, so a result is handled only once.
   */
  public boolean awaitingResult;

  public AppleSignInDialog(Context context, AuthCallback callback) {
    super(context);
    this.callback = callback;
  }

  @Override public void onBackPressed() {
    // Back first walks the WebView's history, and only closes the dialog when there is nothing to
    // go back to.
    if (webView.canGoBack()) webView.goBack();
    else super.onBackPressed();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    webView = new WebView(getContext());
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new AuthWebViewClient());
    webView.setWebChromeClient(new WebChromeClient() {
      @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled, both for messages that are ignored and for
        // messages that are consumed.
        if (!awaitingResult || consoleMessage == null) return true;
        String message = consoleMessage.message();
        if (message != null) {
          try {
            if (callback != null) callback.onResult(new JSONObject(message));
          } catch (JSONException e) {
            // This fires when the logged text is not valid JSON.
            if (callback != null) callback.onError(e);
          }

          awaitingResult = false;
          webView.loadUrl("");
          dismiss();
        }
        return true;
      }
    });
    setContentView(webView);
    loadAuthPage();
  }

  public final class AuthWebViewClient extends WebViewClient {
    @Override public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      if (url != null) {
        if (url.equalsIgnoreCase("https://www.signin-server.example:11512/api/social/apple")) {
          awaitingResult = true;
          // The redirect page shows the sign-in result inside a <pre> element; log it to the console
          if (view != null) view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
        } else {
          Rect r = new Rect();
          Window window = getWindow();
          if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) decorView.getWindowVisibleDisplayFrame(r);
          }
          ViewGroup.LayoutParams params = view != null ? view.getLayoutParams() : null;
          // The height is 90% of the visible display frame; a frame 2000 px tall gives 1800. If
          // the window is null, r stays empty and the height becomes 0.
          if (params != null) params.height = (int) (r.height() * 0.9f);
          if (view != null) view.setLayoutParams(params);
          if (callback != null) callback.onReady();
        }
      }
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // Every navigation is reloaded in this same WebView, and returning true stops the system
      // from handling it elsewhere.
      if (view != null) view.loadUrl(String.valueOf(request != null ? request.getUrl() : null));
      return true;
    }

    /**
     * This is the older overload, called on platform versions without the WebResourceRequest
     * variant.
     */
    @SuppressWarnings("deprecation")
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.loadUrl(url);
      return true;
    }
  }

  public void loadAuthPage() {
    // form_post makes Apple post the result to redirect_uri, the page onPageFinished watches for.
    // The state is a new random UUID on every call.
    webView.loadUrl(new StringBuilder()
        .append("https://appleid.apple.com/auth/authorize")
        .append("?response_type=code%20id_token")
        .append("&v=1.1.6")
        .append("&response_mode=form_post")
        .append("&client_id=YOUR_APPLE_SERVICES_ID")
        .append("&scope=name%20email")
        .append("&state=").append(UUID.randomUUID())
        .append("&redirect_uri=https://www.signin-server.example:11512/api/social/apple")
        .toString());
  }
}

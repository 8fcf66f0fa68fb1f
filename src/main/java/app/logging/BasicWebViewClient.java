package app.logging;

import android.content.Context;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that asks the user for HTTP auth credentials with an AuthDialog and hands them to the
 * request's HttpAuthHandler. The subclass says how the page's request is cancelled.
 */
public abstract class BasicWebViewClient extends WebViewClient {

  public final Context context;

  public BasicWebViewClient(Context context) {
    this.context = context;
  }

  /**
   * Called when the user cancels the login dialog box.
   */
  public abstract void cancelRequest();

  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    AuthDialog authDialog = new AuthDialog(context, host, realm);
    authDialog.submitListener = new SubmitHandler(handler);
    authDialog.cancelHandler = new CancelHandler(this, handler);
    authDialog.dialog.show();
  }

  /**
   * Proceeds with the request, using the submitted credentials.
   */
  public static class SubmitHandler implements AuthDialog.AuthSubmitListener {

    public final HttpAuthHandler captured;

    public SubmitHandler(HttpAuthHandler captured) {
      this.captured = captured;
    }

    public void submit(String host, String realm, String userName, String password) {
      captured.proceed(userName, password);
    }
  }

  /**
   * Cancels the request: CancelAuthListener calls captured.cancel() and outer.cancelRequest().
   */
  public static class CancelHandler implements AuthDialog.AuthCancelHandler {

    public final BasicWebViewClient outer;
    public final HttpAuthHandler captured;

    public CancelHandler(BasicWebViewClient outer, HttpAuthHandler captured) {
      this.outer = outer;
      this.captured = captured;
    }
  }
}

package app.logging;

import android.content.DialogInterface;

/**
 * When the user selects CANCEL button on the login dialog box, the WebViewClient is notified that the HTTP request
 * has been canceled.
 */
public class CancelAuthListener implements DialogInterface.OnClickListener {

  public final AuthDialog owner;

  public CancelAuthListener(AuthDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Does nothing while no cancel handler is set. The handler must be a
    // BasicWebViewClient.CancelHandler, or the cast throws ClassCastException.
    AuthDialog.AuthCancelHandler cancelHandler = owner.cancelHandler;

    if (cancelHandler != null) {
      BasicWebViewClient.CancelHandler handler = (BasicWebViewClient.CancelHandler) cancelHandler;
      Logger.info("BasicWebViewClient", "onReceivedHttpAuthRequest: handler cancelled", "");
      handler.captured.cancel();
      handler.outer.cancelRequest();
    }
  }
}

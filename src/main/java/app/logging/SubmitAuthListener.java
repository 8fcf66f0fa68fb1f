/*
 * Click handler for the login dialog's positive button: it gathers the dialog's host and realm
 * plus the typed user name and password, then passes all four to the submit listener, which must
 * be a BasicWebViewClient.SubmitHandler.
 */
package app.logging;

import android.content.DialogInterface;

public class SubmitAuthListener implements DialogInterface.OnClickListener {

  public final AuthDialog owner;

  public SubmitAuthListener(AuthDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    AuthDialog dialog = owner;
    AuthDialog.AuthSubmitListener submitListener = dialog.submitListener;

    // A dialog with no submit listener ignores the click.
    if (submitListener != null) {

      String host = dialog.host;
      String realm = dialog.realm;
      String userName = dialog.userNameField.getText().toString();
      String password = owner.passwordField.getText().toString();
      ((BasicWebViewClient.SubmitHandler)submitListener).submit(host, realm, userName, password);
    }
  }
}

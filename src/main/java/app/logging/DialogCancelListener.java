package app.logging;

import android.content.DialogInterface;

/**
 * When the user dismisses the login dialog box (back key), the request is cancelled as with the CANCEL button.
 */
public class DialogCancelListener implements DialogInterface.OnCancelListener {

  public final AuthDialog owner;

  public DialogCancelListener(AuthDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    new CancelAuthListener(owner).onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
  }
}

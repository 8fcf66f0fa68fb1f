package app.logging;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The "done" key of the password field submits the login dialog box, as its LOGIN button does.
 */
public class PasswordEditorActionListener implements TextView.OnEditorActionListener {

  public final AuthDialog owner;

  public PasswordEditorActionListener(AuthDialog owner) {
    this.owner = owner;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      owner.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      return true;
    }
    return false;
  }
}

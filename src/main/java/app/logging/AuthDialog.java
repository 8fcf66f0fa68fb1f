package app.logging;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valrinor.filemanager.R;

/**
 * Builds the dialog prompting the user for username/password, and handles all UI interaction.
 */
public class AuthDialog {

  /**
   * A handler notified when the user cancels the dialog.
   */
  public static interface AuthCancelHandler {
  }

  /**
   * A listener notified when the user submits the credentials.
   */
  public static interface AuthSubmitListener {
  }

  public final Context context;
  public final String host;
  public final String realm;
  public EditText userNameField;
  public EditText passwordField;
  public AlertDialog dialog;
  public AuthSubmitListener submitListener;
  public AuthCancelHandler cancelHandler;

  /**
   * Creates an authentication dialog box.
   */
  public AuthDialog(Context context, String host, String realm) {
    this.context = context;
    this.host = host;
    this.realm = realm;

    this.dialog = null;

    LayoutInflater inflater = LayoutInflater.from(this.context);
    // Inflated with no parent, so layout params on the root view are not applied.
    View dialogLayout = inflater.inflate(
        R.layout.http_auth_dialog, null);

    userNameField = (EditText) dialogLayout.findViewById(R.id.editUserName);

    passwordField = (EditText) dialogLayout.findViewById(R.id.editPassword);
    // dialog is still null here, while the listener already holds this.
    passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));

    String titleText = context.getText(R.string.http_auth_dialog_title).toString();

    // The dialog is built but not shown here. Each button listener holds this object and reads
    // submitListener or cancelHandler only when clicked, so those may be set after construction.
    this.dialog = new AlertDialog.Builder(context)
        .setTitle(titleText)
        .setView(dialogLayout)
        .setPositiveButton(R.string.http_auth_dialog_login, new SubmitAuthListener(this))
        .setNegativeButton(R.string.http_auth_dialog_cancel, new CancelAuthListener(this))
        .setOnCancelListener(new DialogCancelListener(this))
        .create();
  }
}

/*
 * Authentication exception carrying a LogAttribute, handing its message and optional cause
 * straight to BaseAuthException.
 */
package app.logging;

public class AuthException extends BaseAuthException {

  public AuthException(LogAttribute inputLogAttr, String message) {
    super(inputLogAttr, message);
  }

  public AuthException(LogAttribute inputLogAttr, String message, Throwable cause) {
    super(inputLogAttr, message, cause);
  }
}

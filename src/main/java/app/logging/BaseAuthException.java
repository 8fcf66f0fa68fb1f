package app.logging;

/**
 * An authentication failure, with the attribute it is logged under.
 */
public class BaseAuthException extends Exception {

  public final LogAttribute logAttribute;

  public BaseAuthException(LogAttribute inputLogAttr, String message) {
    super(message);
    this.logAttribute = inputLogAttr;
  }

  public BaseAuthException(LogAttribute inputLogAttr, String message, Throwable cause) {
    super(message, cause);
    this.logAttribute = inputLogAttr;
  }
}

package app.logging;

/**
 * A helper interface for handling response callbacks.
 *
 * @param <T> The type of result.
 */
public interface Callback2<T> {
  /**
   * A method that will be called when an error occurs.
   *
   * @param error The exception from which the error originated from.
   */
  void onError(Exception error);

  /**
   * A method that will be called upon successful completion.
   *
   * @param result The result.
   */
  void onSuccess(T result);
}

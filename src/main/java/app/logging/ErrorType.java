package app.logging;

/**
 * The kind of an error that Logger writes in front of the message (by its name).
 */
public enum ErrorType {
}

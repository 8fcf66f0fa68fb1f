package app.logging;

/**
 * What an auth exception is logged under.
 */
public enum LogAttribute {
}

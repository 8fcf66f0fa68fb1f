/*
 * Unchecked parse error whose message ends in " at line:column", e.g. "bad token at 3:7".
 */
package json;

public class JsonParseException extends RuntimeException {

    public JsonParseException(String message, int position, int line, int column) {
        super(message + " at " + line + ":" + column);
    }
}

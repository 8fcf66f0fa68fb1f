package json;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON-escaped strings to a character stream.
 */
public class JsonWriter {

    public static final char[] QUOTE_ESCAPE = {'\\', '"'};
    public static final char[] BACKSLASH_ESCAPE = {'\\', '\\'};
    public static final char[] NEWLINE_ESCAPE = {'\\', 'n'};
    public static final char[] CARRIAGE_RETURN_ESCAPE = {'\\', 'r'};
    public static final char[] TAB_ESCAPE = {'\\', 't'};
    public static final char[] LINE_SEPARATOR_ESCAPE = {'\\', 'u', '2', '0', '2', '8'};
    public static final char[] PARAGRAPH_SEPARATOR_ESCAPE = {'\\', 'u', '2', '0', '2', '9'};
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'};

    public final Writer out;

    /**
     * Creates a new writer on top of a character stream.
     */
    public JsonWriter(Writer out) {
        this.out = out;
    }

    /**
     * Writes the specified string as a quoted, escaped JSON string.
     *
     * @param value the string to write
     * @throws IOException if the underlying writer fails
     */
    public void writeString(String value) throws IOException {
        // A null value throws before the opening quote is written. Characters that need no
        // escaping are written in runs, not one by one. For example, a"b is written as a, then \",
        // then b.
        out.write('\"');
        char[] chars = new char[value.length()];
        value.getChars(0, chars.length, chars, 0);
        int last = 0;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // ====== replace String substitute char sequence to be json-safe
            char[] replacement;
            if (c == '"') {
                replacement = QUOTE_ESCAPE;
            }
            else if (c == '\\') {
                replacement = BACKSLASH_ESCAPE;
            }
            else if (c == '\n') {
                // Newline, carriage return and tab are checked before the general control range so
                // that they get the short two-character forms.
                replacement = NEWLINE_ESCAPE;
            }
            else if (c == '\r') {
                replacement = CARRIAGE_RETURN_ESCAPE;
            }
            else if (c == '\t') {
                replacement = TAB_ESCAPE;
            }
            else if (c == '\u2028') {
                // U+2028 and U+2029 are valid raw inside JSON strings but end a line in JavaScript
                // source, so they are escaped here as well.
                replacement = LINE_SEPARATOR_ESCAPE;
            }
            else if (c == '\u2029') {
                replacement = PARAGRAPH_SEPARATOR_ESCAPE;
            }
            else if (c >= 0 && c <= 0x1F) {
                // other control characters become \\u00XX
                replacement = new char[] {'\\', 'u', '0', '0', '0', '0'};
                replacement[4] = HEX_DIGITS[(c >> 4) & 0xF];
                replacement[5] = HEX_DIGITS[c & 0xF];
            }
            else {
                replacement = null;
            }
            // ====== replace if necessary
            if (replacement != null) {
                out.write(chars, last, i - last);
                out.write(replacement);
                // The escaped character itself is skipped; the next run starts after it.
                last = i + 1;
            }
        }
        // This writes the tail after the last escape, or the whole input if nothing was escaped.
        // An empty string produces just "".
        out.write(chars, last, chars.length - last);

        out.write('\"');
    }
}

package base.core.text.util;

/**
 * String checks of the auth logger (app.logging Logger and UserInfo).
 */
public class StringUtil {

    /**
     * True when the string is null or has no characters.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}

package com.soldedor.cacheforone;

import java.util.regex.Pattern;

public final class PathMatcher {

    public static int pathFlags;

    /**
     * True when the whole name pathItem matches the rule's special part, a regular expression.
     */
    public static boolean matchesPath(PathBean pathBean, String pathItem){

        return Pattern.matches(pathBean.getSpecialCharactor(), pathItem);
    }

}

package com.soldedor.cacheforone;

public final class PathMatcher {

    public static int pathFlags;

    /**
     * Ignores both arguments and reports no match for any input.
     */
    public static boolean matchesPath(PathBean pathBean, String pathItem){

        return false;
    }

}

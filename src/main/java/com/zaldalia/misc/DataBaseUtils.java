package com.zaldalia.misc;

public class DataBaseUtils {
    public DataBaseUtils() {
    }

    /* Return column type ordinal of an object
     * bind column types
     * 0 : null
     * 1 : long
     * 2 : double
     * 3 : String (any other object)
     * 4 : byte[]
     * */
    public static int getTypeOfObject(Object obj) {
        if (obj == null) {
            return 0;
        } else if (obj instanceof byte[]) {
            return 4;
        } else if (!(obj instanceof Float) && !(obj instanceof Double)) {
            return (obj instanceof Long) || (obj instanceof Integer) || (obj instanceof Short) || (obj instanceof Byte) ? 1 : 3;
        } else {
            return 2;
        }
    }
}

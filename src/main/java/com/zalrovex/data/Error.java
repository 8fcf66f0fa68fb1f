/*
 * Integer error codes. NO_ERROR is 200, while the failure codes run from 0 to 8, so success is not
 * signalled by zero.
 */
package com.zalrovex.data;

public class Error {

    public static final int UNKNOWN_ERROR = 0;

    public static final int NO_ERROR = 200;

    public static final int HOST_NOT_DEFINED = 1;

    public static final int INVALID_INPUT = 2;

    public static final int SERVER_NOT_AVAILABLE = 3;

    public static final int JSON_EXCEPTION = 4;

    public static final int IO_EXCEPTION = 5;

    public static final int NO_NETWORK = 6;

    public static final int SOCKET_TIMEOUT_EXCEPTION = 7;

    public static final int INVALID_KEY = 8;

}

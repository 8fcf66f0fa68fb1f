/*
 * Abstract base for call outcomes: a success flag and an int error code. They default to false and
 * 0 until set.
 */
package com.zalrovex.data;

public abstract class Result {

    public boolean success;
    public int error;

    public int getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setError(int errCode) {
        error = errCode;
    }

    public void setIsSuccess(boolean isSuccess) {
        success = isSuccess;
    }

}

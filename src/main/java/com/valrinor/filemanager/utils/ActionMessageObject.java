package com.valrinor.filemanager.utils;

/**
 * The result of a file action: whether it succeeded and the message to show.
 */
public class ActionMessageObject {
    private boolean success;
    private String message;

    public ActionMessageObject() {
    }

    public ActionMessageObject(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

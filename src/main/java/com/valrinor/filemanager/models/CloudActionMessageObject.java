/*
 * Extends ActionMessageObject with a string id and chainable setters, so a result can be built as
 * new CloudActionMessageObject().success(true).id(x).message(m). Each chained method sets one
 * field and returns this same instance.
 */
package com.valrinor.filemanager.models;

import com.valrinor.filemanager.utils.ActionMessageObject;

public class CloudActionMessageObject extends ActionMessageObject {
    public String id;

    public CloudActionMessageObject() {
        super();
    }

    public CloudActionMessageObject(boolean success, String message) {
        super(success, message);
    }

    public CloudActionMessageObject success(boolean success){
        this.setSuccess(success);
        return this;
    }

    public CloudActionMessageObject id(String id){
        this.setId(id);
        return this;
    }

    public CloudActionMessageObject message(String message){
        this.setMessage(message);
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

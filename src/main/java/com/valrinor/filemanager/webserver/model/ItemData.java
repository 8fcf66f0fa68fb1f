/*
 * Holds one list of ItemDetail results, readable through the public field or through the getter
 * and setter.
 */
package com.valrinor.filemanager.webserver.model;

import java.util.List;

public class ItemData {
    public List<ItemDetail> result;

    public List<ItemDetail> getResult() {
        return result;
    }

    public void setResult(List<ItemDetail> result) {
        this.result = result;
    }
}

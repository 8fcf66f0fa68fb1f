/*
 * Field-name/value pair. The field is fixed at construction and the value stays null until
 * setStatValue.
 */
package com.zalrovex.data;

public class StatInfo {

    public String statValue;
    public String statField;

    /**
     * Only the field is set; both members can be changed later through their setters.
     */
    public StatInfo(String statField) {
        this.statField = statField;
    }

    public String getStatField() {
        return statField;
    }

    public String getStatValue() {
        return statValue;
    }

    public void setStatField(String statField) {
        this.statField = statField;
    }

    public void setStatValue(String statValue) {
        this.statValue = statValue;
    }

}

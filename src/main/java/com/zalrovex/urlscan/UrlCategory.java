/*
 * Holds one URL lookup outcome: an error code, the URL, a description and a CatType resolved from
 * a numeric index string.
 */
package com.zalrovex.urlscan;

public class UrlCategory {

    public int errorCode;
    public CatType category;
    public String url;
    public String desc;

    public UrlCategory(int errorCode,String categoryIndex,String url,String desc){
        this.errorCode = errorCode;
        // categoryIndex must be a decimal CatType ordinal, e.g. "2" gives Adult; non-numeric or
        // null text throws NumberFormatException and anything outside 0 to 9 throws
        // ArrayIndexOutOfBoundsException.
        category = CatType.values()[Integer.valueOf(categoryIndex)];
        this.url = url;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public CatType getType() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "\n" + "errorcode = "+this.errorCode + "\n" +"category = "+this.category.name()  + "\n" +"url = "+this.url
                + "\n" +"desc = "+this.desc;
    }
}

package com.zalrovex.urlscan;

public class UrlInfo {
    /**
     * 网址
     */
    public String url;
    /**
     * 类别
     */
    public CatType category;
    /**
     * 类别描述
     */
    public String desc;

    /**
     * Leaves category and desc null until their setters are called.
     */
    public UrlInfo(String url) {
        this.url = url;
    }

    public CatType getCategory() {
        return category;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }


    public void setCategory(CatType category) {
        this.category = category;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UrlInfo(String url, String categoryIndex, String desc){
        this.url = url;
        // Same rule as UrlCategory: categoryIndex is a CatType ordinal as decimal text. Bad text or
        // an out-of-range index throws instead of falling back to Unknown.
        this.category = CatType.values()[Integer.valueOf(categoryIndex)];
        this.desc = desc;
    }
}

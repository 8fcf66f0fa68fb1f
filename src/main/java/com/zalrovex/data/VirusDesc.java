/*
 * Describes a named detection: a general description, Chinese and English descriptions and
 * categories, and a score. The constructor sets only the name, so the other strings stay null and
 * the score stays 0 until set.
 */
package com.zalrovex.data;

public class VirusDesc {

    public String name;
    public String desc;
    public String descZh;
    public String descEn;
    public String categoryZh;
    public String categoryEn;
    /**
     * Plain int with no range check here, unlike the banding that AppInfo applies to its own
     * score.
     */
    public int score;

    /**
     * The name may be null; no validation is performed.
     */
    public VirusDesc(String name) {
        this.name = name;
    }

    public String getCategoryEn() {
        return categoryEn;
    }

    public String getCategoryZh() {
        return categoryZh;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescEn() {
        return descEn;
    }

    public String getDescZh() {
        return descZh;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public void setCategoryEn(String categoryEn) {
        this.categoryEn = categoryEn;
    }

    public void setCategoryZh(String categoryZh) {
        this.categoryZh = categoryZh;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDescEn(String descEn) {
        this.descEn = descEn;
    }

    public void setDescZh(String descZh) {
        this.descZh = descZh;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }
}

/*
 * Mutable set of query fields with plain getters and setters; nothing checks or links the values,
 * so each field holds exactly what its setter or a direct write last put there.
 */
package com.soldedor.cacheforone;

public class QueryBean {
    /**
     * Starts at 0, as do the other int fields, until set.
     */
    public int cleartime;
    public String PackageName = "";
    /**
     * The four directory strings are independent; each starts empty and changes only through its
     * own setter or a direct write.
     */
    public String pathquerydir_dir = "";
    public String pathquerydir_dir1 = "";
    public String pathquerydir_dir2 = "";
    public String pathquerydir_dir3 = "";
    public String pqdm = "";
    public String routeinqueryRoute_id = "";
    public String routeinquery_langnamedesc = "";
    public int routeinquery_media_clean_type;
    public int routeinquery_routetype;
    /**
     * Starts null, unlike the other strings, which start empty; PathMatcher.matchesPath compiles
     * it as a regular expression that must match a whole name.
     */
    public String specialCharactor;
    /**
     * A separate flag: setSpecialCharactor does not change it, so the two can disagree unless
     * callers set both.
     */
    public boolean hasSpecialCharactor;

    public QueryBean() {
    }

    public int getCleartime() {
        return this.cleartime;
    }

    public String getPackageName() {
        return this.PackageName;
    }

    public String getPathquerydir_dir() {
        return this.pathquerydir_dir;
    }

    public String getPathquerydir_dir1() {
        return this.pathquerydir_dir1;
    }

    public String getPathquerydir_dir2() {
        return this.pathquerydir_dir2;
    }

    public String getPathquerydir_dir3() {
        return this.pathquerydir_dir3;
    }

    public String getPqdm() {
        return this.pqdm;
    }

    public String getRouteinqueryRoute_id() {
        return this.routeinqueryRoute_id;
    }

    public String getRouteinquery_langnamedesc() {
        return this.routeinquery_langnamedesc;
    }

    public int getRouteinquery_media_clean_type() {
        return this.routeinquery_media_clean_type;
    }

    public int getRouteinquery_routetype() {
        return this.routeinquery_routetype;
    }

    public String getSpecialCharactor() {
        return this.specialCharactor;
    }

    public boolean isHasSpecialCharactor() {
        return this.hasSpecialCharactor;
    }

    public void setCleartime(int cleartime) {
        this.cleartime = cleartime;
    }

    public void setHasSpecialCharactor(boolean hasSpecialCharactor) {
        this.hasSpecialCharactor = hasSpecialCharactor;
    }

    public void setPackageName(String packageName) {
        this.PackageName = packageName;
    }

    public void setPathquerydir_dir(String pathquerydir_dir) {
        this.pathquerydir_dir = pathquerydir_dir;
    }

    public void setPathquerydir_dir1(String pathquerydir_dir1) {
        this.pathquerydir_dir1 = pathquerydir_dir1;
    }

    public void setPathquerydir_dir2(String pathquerydir_dir2) {
        this.pathquerydir_dir2 = pathquerydir_dir2;
    }

    public void setPathquerydir_dir3(String pathquerydir_dir3) {
        this.pathquerydir_dir3 = pathquerydir_dir3;
    }

    public void setPqdm(String pqdm) {
        this.pqdm = pqdm;
    }

    public void setRouteinqueryRoute_id(String routeinqueryRoute_id) {
        this.routeinqueryRoute_id = routeinqueryRoute_id;
    }

    public void setRouteinquery_langnamedesc(String routeinquery_langnamedesc) {
        this.routeinquery_langnamedesc = routeinquery_langnamedesc;
    }

    public void setRouteinquery_media_clean_type(int routeinquery_media_clean_type) {
        this.routeinquery_media_clean_type = routeinquery_media_clean_type;
    }

    public void setRouteinquery_routetype(int routeinquery_routetype) {
        this.routeinquery_routetype = routeinquery_routetype;
    }

    /**
     * Any string is stored; a pattern that is not a valid regular expression fails only later,
     * when Pattern.matches in matchesPath throws PatternSyntaxException.
     */
    public void setSpecialCharactor(String specialCharactor) {
        this.specialCharactor = specialCharactor;
    }
}

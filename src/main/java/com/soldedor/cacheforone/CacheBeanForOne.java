/*
 * Mutable holder for one package's cache data: its names, its total size, the PathBean rules that
 * describe its paths, and its routes kept both as a list and as one string. The fields are public,
 * so the getters and setters are not the only way to change them.
 */
package com.soldedor.cacheforone;

import java.util.ArrayList;
import java.util.Collections;

public class CacheBeanForOne {
    public String MD564Package="";
    public String PackageName = "";
    public String  appName = "";
    public long  size;
    public ArrayList<PathBean> pathBeen = new ArrayList<>();

    public ArrayList<String> routes = new ArrayList<>();
    public String routesS = "";

    public CacheBeanForOne() {
    }

    public String getAppName() {
        return this.appName;
    }

    public String getMD564Package() {
        return this.MD564Package;
    }

    public String getPackageName() {
        return this.PackageName;
    }

    public ArrayList<PathBean> getPathBeen() {
        return this.pathBeen;
    }

    public ArrayList<String> getRoutes() {
        return this.routes;
    }

    public String getRoutesS() {
        return this.routesS;
    }

    public long getSize() {
        return this.size;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setMD564Package(String MD564Package) {
        this.MD564Package = MD564Package;
    }

    public void setPackageName(String PackageName) {
        this.PackageName = PackageName;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show up here.
     */
    public void setPathBeen(ArrayList<PathBean> pathBeen) {
        this.pathBeen = pathBeen;
    }


    /**
     * Appends to the existing routes rather than replacing them, so repeated calls accumulate and
     * keep duplicates; routesS is not touched.
     */
    public void setRoutes(String[] route) {
        Collections.addAll(this.routes, route);
    }

    public void setRoutesS(String routesS) {
        this.routesS = routesS;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // Leaves out MD564Package, pathBeen and both forms of the routes.
        return "CacheBeanForOne{PackageName='" + this.PackageName + '\'' + ", appName='" + this.appName + '\'' + ", size=" + this.size + '}';
    }
}

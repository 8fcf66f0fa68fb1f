/*
 * Holds the cache details for one package: its hash and package name, app name, a total size, a
 * list of PathBean entries and route data. All fields are public and mutable, so callers may set
 * them directly or through the accessors, and the getters return the live lists themselves.
 */
package com.soldedor.cache;

import java.util.ArrayList;
import java.util.Collections;

public class CacheBean {

    public String MD564Package = "";
    public String PackageName = "";
    public String appName = "";
    /**
     * Set only through setSize or by direct assignment; nothing here sums it from the sizes in
     * pathBeen.
     */
    public long size;
    public ArrayList<PathBean> pathBeen = new ArrayList<>();

    public ArrayList<String> routes = new ArrayList<>();
    /**
     * Kept apart from routes: setRoutes does not update it, and setRoutesS does not touch the
     * list.
     */
    public String routesS = "";

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMD564Package() {
        return MD564Package;
    }

    public void setMD564Package(String MD564Package) {
        this.MD564Package = MD564Package;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public long getSize() {
        return size;
    }

    public ArrayList<PathBean> getPathBeen() {
        return pathBeen;
    }

    /**
     * Replaces the list reference, so the previous list stays with whoever still holds it.
     */
    public void setPathBeen(ArrayList<PathBean> pathBeen) {
        this.pathBeen = pathBeen;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // Prints only the package name, app name and size.
        return "CacheBeanForOne{" +
                "PackageName='" + PackageName + '\'' +
                ", appName='" + appName + '\'' +
                ", size=" + size +
                '}';
    }

    public ArrayList<String> getRoutes() {
        return routes;
    }

    /**
     * Appends to the existing list instead of replacing it, so calls with {"a"} and then {"b"}
     * leave [a, b]; a null array throws NullPointerException from Collections.addAll.
     */
    public void setRoutes(String[] routes) {
        Collections.addAll(this.routes, routes);
    }

    public String getRoutesS() {
        return routesS;
    }

    public void setRoutesS(String routesS) {
        this.routesS = routesS;
    }
}

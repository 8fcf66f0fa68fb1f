package com.common.lib.systemcleaner.module.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One cleanable entry. It is either an installed app's external data, or, when isUninstall is set,
 * a group of leftover directories held in extraCachePaths. It is Parcelable so it can be passed
 * between components.
 */
public class AppJunk implements Parcelable {

    public boolean isUninstall; //是否是未安装的本地文件
    public boolean isSelfUninstall; //是否是根据已删除应用生成的垃圾

    public String appName; //应用名称
    public int appVersion; //应用版本号
    public String appVersionName; //应用版本名
    public String packageName; //应用包名

    public String dataPath; //应用Data数据路径
    public long dataSize; //应用Data数据大小
    public String dataCachePath; //应用Data下缓存路径
    public long dataCacheSize; //应用Data下缓存数据大小

    public List<String> extraCachePaths = new ArrayList<>(); //其他缓存路径

    public Object tag;
    public Drawable appIcon;

    public AppJunk() {}

    /**
     * Null or empty paths and duplicates are ignored, so each path is measured and deleted at most
     * once.
     */
    public void addExtraCachePaths(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (!extraCachePaths.contains(path)) {
                extraCachePaths.add(path);
            }
        }
    }

    /**
     * Null or empty paths are ignored, and a path not in the list leaves it unchanged.
     */
    public void removeExtraCachePaths(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (extraCachePaths.contains(path)) {
                extraCachePaths.remove(path);
            }
        }
    }

    /**
     * Deletes the files this entry stands for; context is not used. For an uninstall entry every
     * extra path is deleted, and true is returned even when the list is empty. Otherwise the whole
     * data directory is deleted when isSelfUninstall is set, and only its cache directory when it
     * is not. The same choice decides what AppJunkUtil.loadAppJunkCache measures.
     */
    public boolean clearCache(Context context) {
        if (isUninstall()) {
            for (String cache : extraCachePaths) {
                if (!TextUtils.isEmpty(cache)) {
                    FileUtil.deleteFileOrFiles(cache);
                }
            }
            return true;
        }

        String path;
        if (isSelfUninstall()) {
            path = dataPath;
        } else {
            path = dataCachePath;
        }

        // False means the chosen path was null or empty and nothing was touched.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        FileUtil.deleteFileOrFiles(path);
        return true;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getDataCachePath() {
        return dataCachePath;
    }

    public long getDataCacheSize() {
        return dataCacheSize;
    }

    public String getDataPath() {
        return dataPath;
    }

    public long getDataSize() {
        return dataSize;
    }

    public List<String> getExtraCachePaths() {
        return extraCachePaths;
    }

    public String getPackageName() {
        return packageName;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isSelfUninstall() {
        return isSelfUninstall;
    }

    public boolean isUninstall() {
        return isUninstall;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setDataCachePath(String dataCachePath) {
        this.dataCachePath = dataCachePath;
    }

    public void setDataCacheSize(long dataCacheSize) {
        this.dataCacheSize = dataCacheSize;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelfUninstall(boolean selfUninstall) {
        isSelfUninstall = selfUninstall;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setUninstall(boolean uninstall) {
        isUninstall = uninstall;
    }

    /**
     * The read order must match writeToParcel exactly, so a new field goes at the same position in
     * both. tag and appIcon are not parcelled and come back null.
     */
    public AppJunk(Parcel in) {
        isUninstall = in.readByte() != 0;
        isSelfUninstall = in.readByte() != 0;
        appName = in.readString();
        appVersion = in.readInt();
        appVersionName = in.readString();
        packageName = in.readString();
        dataPath = in.readString();
        dataSize = in.readLong();
        dataCachePath = in.readString();
        dataCacheSize = in.readLong();
        extraCachePaths = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isUninstall ? 1 : 0));
        dest.writeByte((byte) (isSelfUninstall ? 1 : 0));
        dest.writeString(appName);
        dest.writeInt(appVersion);
        dest.writeString(appVersionName);
        dest.writeString(packageName);
        dest.writeString(dataPath);
        dest.writeLong(dataSize);
        dest.writeString(dataCachePath);
        dest.writeLong(dataCacheSize);
        dest.writeStringList(extraCachePaths);
    }

    public static final Creator<AppJunk> CREATOR = new Creator<AppJunk>() {
        @Override
        public AppJunk createFromParcel(Parcel in) {
            return new AppJunk(in);
        }

        @Override
        public AppJunk[] newArray(int size) {
            return new AppJunk[size];
        }
    };

}

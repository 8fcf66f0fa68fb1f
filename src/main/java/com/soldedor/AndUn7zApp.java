package com.soldedor;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import im.amomo.andun7z.AndUn7z;

import java.io.File;

public final class AndUn7zApp {

    public static final String TAG = "AndUn7zApp";

    public static boolean enabled;

    /**
     * 通过 AssetManager 解压 7z 文件，参数无效时返回 -1
     */
    public static int extract7z(AssetManager mgr, String filePath, String dstPath) {
        if (TextUtils.isEmpty(filePath) || mgr==null) {
            return -1;
        }
        File outputDir;
        // When dstPath is empty, the parent directory of filePath is created instead. A failure of
        // mkdirs is not checked, and AndUn7z.extract7z receives dstPath as given, not outputDir.
        if (TextUtils.isEmpty(dstPath)) {
            outputDir = new File(filePath).getParentFile();
        } else {
            outputDir = new File(dstPath);
        }
        // ensure the dir exists
        if (!(outputDir.exists() && outputDir.isDirectory()))
            outputDir.mkdirs();

        int res = AndUn7z.extract7z(mgr, filePath, dstPath);
        Log.d(TAG, "extract7z :: " + res);
        return res;
    }

}

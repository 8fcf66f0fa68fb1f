package com.soldedor.bigfile;

public class BigFileScanStatus {
    /**
     * Total bytes of big files reported. BigFileScanTask only adds to it.
     */
    public static long storagebigfileSum = 0;
    /**
     * 当前扫描到的路径（大文件）
     */
    public static String nowAddress = "";

}

package com.common.lib.systemcleaner.listener;

import android.content.Context;

import java.util.List;

/**
 * 扫描回调
 * @param <Data> 项目类型
 * @param <Unit> 单位类型
 */
public interface IScanListener<Data,Unit>{

    /**
     * 扫描的时候
     *
     * @param index 当前项目所在的索引
     * @param size  项目总数
     * @param progress 当前是第几个项目的进度
     * @param usedUnit   已经使用的单位(可能是百分比、可能是单位)
     * @param totalUnit 总单位(可能是百分比、可能是单位)
     * @param object 当前正在执行的项目
     */
    void onScanning(final Context context,final int index,final int size,final int progress,final Unit usedUnit,final Unit totalUnit,final Data object);

    /**
     * 扫描了单个项目
     * @param context 上下文
     * @param index 当前项目所在的索引
     * @param size  项目总数
     * @param progress 当前是第几个项目的进度
     * @param unit   已经使用的单位(可能是百分比、可能是单位)
     * @param object 当前正在执行的项目
     */
    void onScanOneStart(final Context context, final int index, final int size, final int progress, final Unit unit,final Data object);

    /**
     * 扫描完成回调
     *
     * @param context    上下文
     * @param totalUnit  总单位(可能是百分比、可能是单位)
     * @param scannedObj 扫描到的
     */
    void onScanned(final Context context, final int totalUnit, final Unit unit,final List<Data> scannedObj);

    /**
     * 扫描开始准备
     * @param context
     */
    void onScanStart(Context context);
}

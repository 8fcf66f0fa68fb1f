package com.common.lib.systemcleaner.listener;

import android.content.Context;

/**
 * 执行过程回调
 * @param <Data> 项目类型
 * @param <Unit> 单位类型
 */
public interface IExecListener<Data,Unit>{
    /**
     * 项目执行完成
     *
     * @param context       上下文
     * @param usedUnit      使用的单位
     * @param diff          优化前与优化后的单位差
     * @param costUnit:     花费的单位
     */
    void onSuccess(final Context context, final Unit usedUnit, final Unit diff,final Unit costUnit);

    /**
     * 全部清理完成
     *
     * @param context 上下文
     */
    void onComplete(final Context context);

    /**
     * 顺利进行中.
     *
     * @param context         上下文
     * @param index           当前项目所在的索引
     * @param size            项目总数
     * @param progress        当前是第几个项目的进度
     * @param itemUnit        单个项目的单位
     * @param progressUnit    当前进行量（可能是百分比、可能是单位）
     * @param totalUnit       总进行量（可能是百分比、可能是单位）
     * @param currentObj      当前正在被执行的项目回调
     */
    void onProgress(final Context context, final int index, final int size,
                    final int progress, final Unit itemUnit, final Unit progressUnit, final Unit totalUnit, final Data currentObj);

    /***
     * 准备优化
     * @param context 上下文
     * @param currentUnit 当前多少单位
     * @param diff 优化前与优化后的单位差
     */
    void onStart(final Context context, final Unit currentUnit, final Unit diff);

    /**
     * 发生了错误信息.
     *
     * @param context 上下文
     * @param code    错误码
     * @param msg     错误描述
     */
    void onError(final Context context, final int code, final String msg);
}

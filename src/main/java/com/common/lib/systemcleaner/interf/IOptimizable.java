package com.common.lib.systemcleaner.interf;

import android.content.Context;

import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.time.TimeController;

import java.util.List;

/**
 * 可优化的接口
 */
public interface IOptimizable<Data,Unit>{

    /**
     * 获取分数
     * @param context
     * @param listener
     */
    void getScore(Context context, IDataResult<Integer> listener);

    /**
     * 获取分数(同步)
     * @param context
     * @return
     */
    int getScoreSync(Context context);

    /**
     * 获取状态
     * @param context
     * @param listener
     */
    void getStatus(Context context, IDataResult<Float> listener);

    /**
     * 获取状态(同步)
     * @param context
     * @return
     */
    float getStatusSync(Context context);

    /**
     * 是否需要优化
     * @param context
     * @param listener
     */
    void needOptimization(Context context, IDataResult<Boolean> listener);

    /**
     * 是否需要优化(同步)
     * @param context
     * @return
     */
    boolean needOptimizationSync(Context context);

    /**
     * 扫描项目
     * @param context
     * @param scanListener
     * @param dataListener
     * @param controller
     */
    void scanning(Context context,
                  IScanListener<Data, Unit> scanListener,
                  IDataResult<List<Data>> dataListener, TimeController controller);

    /**
     * 扫描项目并优化（可能优化每个扫描到的项目或者都扫描完毕后再优化）
     * @param context
     * @param listener
     */
    void scanningOptimization(Context context,
                              IScanExecListener<Data, Unit> listener, TimeController scanController, TimeController optController);

    /**
     * 扫描项目并优化（会阻塞当前线程）（可能优化每个扫描到的项目或者都扫描完毕后再优化）
     * @param context
     * @param scanController
     * @param optController
     * @return
     */
    Unit scanningOptimizationSync(Context context,TimeController scanController,TimeController optController);

    /**
     * 遍历项目优化
     * @param context
     * @param data
     * @param listener
     */
    void optimization(Context context, List<Data> data, IExecListener<Data, Unit> listener, TimeController controller);

    /**
     * 遍历项目优化（会阻塞当前线程）
     * @param context
     * @param data
     * @param controller
     */
    Unit optimizationSync(Context context, List<Data> data, TimeController controller);

    /**
     * 扫描项目(会阻塞当前线程)
     * @param context
     * @param scanListener
     * @param scanController
     * @return
     */
    List<Data> scanningSync(Context context, IScanListener<Data, Unit> scanListener, TimeController scanController);
}

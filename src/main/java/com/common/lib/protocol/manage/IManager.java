package com.common.lib.protocol.manage;

/**
 * Arguments are varargs, so a call without any passes an empty array, not null.
 */
public interface IManager<T> {
    /**
     * 是否正在运行
     * @param t
     * @return
     */
    boolean isWorking(T... t);
    /**
     * 开始工作
     * @param t
     */
    void startWork(T... t);
    /**
     * 停止工作
     * @param t
     */
    void stopWork(T... t);
}

package com.common.lib.systemcleaner.listener;

/**
 * 扫描并执行操作后回调
 * @param <Data> 项目类型
 * @param <Unit> 单位类型
 */
public interface IScanExecListener<Data,Unit> extends IScanListener<Data,Unit>,IExecListener<Data,Unit>{

}

package com.common.lib.statistical;

import java.util.Map;

/**
 * 统计日志输出控制
 */
public interface Logger {

    /**
     * 统计日志,如果想监听日志,请实现本函数
     * @param type 统计类型
     * @param name 统计名
     * @param param 统计参数, 注意, 参数已经被打乱, 不保证和原统计的参数顺序一致
     */
    void onLog(int type, String  name, Map<String, String> param);

}

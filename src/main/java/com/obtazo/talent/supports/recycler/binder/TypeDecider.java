package com.obtazo.talent.supports.recycler.binder;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;

/**
 * 通过View角标返回判断View类型
 *
 * @param <D> 模型类型
 */
public interface TypeDecider<D> {
    /**
     * 根据View角标返回，进而获取数据，判断是否属于当前绑定器数据类型
     *
     * @param adapter  适配器接口
     * @param position 数据角标
     * @return true 表示是其中一种
     */
    boolean typeOf(RecyclerAdapter<D> adapter, int position);
}

package com.fenvatra.sports.time;

/**
 * 自定义的适配器接口
 */
public interface WheelAdapter {
    /**
     * 获取滚轮的最大数量
     * @return 滚轮数
     */
    int getItemsCount();
    
    /** 用一个字符串返回滚轮的索引项目指定
     * @param index 项目的索引
     * @return 文本
     */
    String getItem(int index);
    
    /**
     * 获取项目的最大长度
     * @return 元素的最大长度
     */
    int getMaximumLength();
}

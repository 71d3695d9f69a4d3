package com.common;

/**
 * 压缩事件: 1 开始压缩, 11 刷新列表, 12 按时间排序, 13 按大小排序
 */
public class CompressEvent {

    private final int type;

    public CompressEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

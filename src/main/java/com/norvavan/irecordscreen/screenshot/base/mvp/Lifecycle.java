package com.norvavan.irecordscreen.screenshot.base.mvp;

/**
 * 标记接口
 */
public interface Lifecycle {
}

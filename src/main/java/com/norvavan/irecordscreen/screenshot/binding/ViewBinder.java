package com.norvavan.irecordscreen.screenshot.binding;

import android.view.View;

/**
 * 自定义数据绑定接口
 */
public interface ViewBinder {
    /**
     * 绑定视图与数据
     *
     * @param sourceView 视图
     * @param boundData  要绑定的数据
     */
    void bind(View sourceView, Object boundData);
}

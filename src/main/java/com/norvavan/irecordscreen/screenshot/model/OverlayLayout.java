/*
 * Public fields for positioning and sizing drawn text; each new instance starts with
 * TextStyle.createDefault().
 */
package com.norvavan.irecordscreen.screenshot.model;

/**
 * 绘制布局的对象
 */
public class OverlayLayout {

    public float offsetX;
    public float offsetY;

    public int maxWidth;
    public int maxHeight;

    public int gravity;

    /**
     * 文字风格
     */
    public TextStyle textStyle = TextStyle.createDefault();
}

/*
 * Describes how text is drawn: font file name, the font path derived from it, text size in pixels
 * and a colour string.
 */
package com.norvavan.irecordscreen.screenshot.model;

import android.content.Context;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.util.AppContext;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

/**
 * 文字风格
 */
public class TextStyle {

    public String fontFileName;
    /**
     * 组合参数: 字体目录 + "/" + fontFileName
     */
    public String fontPath;
    public float textSize;
    public String color;

    /**
     * 返回默认的文字风格 (Arimo 字体, 白色文字, 字号取自 subtitle_font_size)
     */
    public static TextStyle createDefault() {
        // AppContext must already hold a context, because the text size is read from its
        // resources. OverlayLayout calls this from a field initializer, so every new OverlayLayout
        // has the same requirement.
        Context context = AppContext.getInstance().getContext();
        TextStyle textStyle = new TextStyle();
        textStyle.fontFileName = "Arimo-Regular.ttf";
        textStyle.fontPath = FileUtils.getFontDir() + "/" + textStyle.fontFileName;
        textStyle.textSize = context.getResources().getDimensionPixelSize(R.dimen.subtitle_font_size);
        textStyle.color = "#ffffff";
        return textStyle;
    }
}

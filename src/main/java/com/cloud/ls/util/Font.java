package com.cloud.ls.util;

import android.graphics.Typeface;

/**
 * @ClassName: Font
 */
public class Font
{

    /**
     * 得到字体文件Typeface对象
     */
    public static Typeface typeFace;
}

package com.lorvotor.elementary.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String相关的操作
 */
public class StringUtil
{
    /**
     * 去掉字符串中的"\\u0000"文本并去除首尾空白；null或空串返回null
     */
    public static String cleanString(@Nullable String value)
    {
        String ret = null;
        if (value != null && value.length() != 0)
        {
            ret = value.replace("\\u0000", "").trim();
            if (ret.length() == 0)
            {
                ret = "";
            }
        }
        return ret;
    }


    /**
     * 找出regexBefore之后直到结尾的内容，找不到时返回空串
     */
    public static String extractAfter(@NonNull String s, @NonNull String regexBefore)
    {
        Pattern p = Pattern.compile("(?<=" + regexBefore + ").*?(?=$)");
        Matcher m = p.matcher(s);

        String ret = "";
        if (m.find())
        {
            ret = m.group();
        }

        return ret;
    }

    /**
     * @param strToFormat  原字符串
     * @param regexBefore  要找出此字符串之后的内容
     * @param regexAfter   要找出此字符串之前的内容
     */
    public static String extractBetween(@Nullable String strToFormat, @NonNull String regexBefore, @NonNull String regexAfter)
    {
        if (Strings.isNullOrEmpty(strToFormat))
        {
            return "";
        }

        Pattern p = Pattern.compile("(?<=" + regexBefore + ").*?(?=" + regexAfter + ")");
        Matcher m = p.matcher(strToFormat);

        String ret = "";
        if (m.find())
        {
            ret = m.group();
        }

        return ret;
    }
}

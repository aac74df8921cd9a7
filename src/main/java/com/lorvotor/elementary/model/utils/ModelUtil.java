/*
 * Static helpers for comma-separated id lists. They split a list into an array, join an array
 * back, and test for or remove a single value. The test and the removal wrap both the list and the
 * value in commas, so that only whole items match.
 */
package com.lorvotor.elementary.model.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public class ModelUtil {

    /**
     * 转成数组形式
     * @param arrayStr
     * @return
     */
    public static final String[] toArray(@Nullable String arrayStr){
        if (arrayStr==null || arrayStr.length()==0) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        // Items are not trimmed or filtered: "a,,b" gives three items including an empty one, and
        // split drops trailing empty items.
        return arrayStr.split(",");
    }

    /**
     * 转成字符串形式
     * @param arr
     * @return
     */
    public static final String toString(@Nullable String[] arr){
        if (arr==null || arr.length==0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Commas go only between items, so {"3","12"} becomes "3,12".
        for (int i=0;i<arr.length;i++){
            builder.append(arr[i]);
            if (i<arr.length-1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * 判断是否包含a
     * @param s
     * @param a
     * @return
     */
    public static final boolean contain(@NonNull String s,@NonNull String a){
        // The value goes into the pattern unescaped, so characters such as '.' or '+' in a act as
        // regex syntax.
        String regex = "," + a + ",";
        // Wrapping both sides makes the search match whole items only. contain("3,12", "1") looks
        // for ",1," in ",3,12," and returns false.
        s = "," + s + ",";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);
        return m.find();
    }

    /**
     * 移除 a 这个值
     * @param s
     * @param a
     * @return
     */
    public static final String remove(@NonNull String s,@NonNull String a) {
        String regex = "," + a + ",";
        String wrapped = "," + s + ",";
        String result = new String();

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(wrapped);
        if(m.find()) {
            // replace here is literal, while the find above used a regex. The loop is needed
            // because adjacent duplicates overlap: ",3,3," with ",3," replaced gives ",3,", which
            // still matches.
            String tmp = wrapped.replace(regex, ",");
            while (tmp.contains(regex)) tmp = tmp.replace(regex, ",");
            // Strips the wrapping commas. A lone comma means every item was removed, so the result
            // is "". Example: remove("3,12", "3") gives ",12," and then "12".
            result = tmp.length()==1?"":tmp.substring(1, tmp.length() - 1);
        } else {
            // When the value is absent, the original string is returned unchanged.
            result = s;
        }
        return result;
    }



}

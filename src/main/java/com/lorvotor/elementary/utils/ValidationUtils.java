/*
 * Static checks on input and on the process: email and username patterns, a three-part version
 * format and comparison, and a scan of running services by class name.
 */
package com.lorvotor.elementary.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证辅助类
 *
 *
 */
public class ValidationUtils {


    /**
     * 验证Email
     * @param email Email
     * @return 验证结果
     */
    public static final boolean isValidEmail(@Nullable String email) {
        // Blank input is rejected here, but the pattern is matched against the untrimmed string,
        // so surrounding spaces make it fail.
        if (email != null && email.trim().length() > 0 ) {
            Pattern p = Pattern
                    .compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

            Matcher m = p.matcher(email);
            return m.matches();
        }
        return false;
    }

    /**
     * 验证6-40位数字字母下划线的字符组合
     * @param username 用户名
     * @return 验证结果
     */
    public static final boolean isValidUsername(@Nullable String username) {
        if (username != null && username.trim().length() > 0) {
            // Allows only letters, digits and underscore, from 6 to 40 characters: "user_01"
            // passes and "user" is too short.
            Pattern p = Pattern.compile("^[a-z0-9A-Z_]{6,40}$");
            Matcher m = p.matcher(username);
            return m.matches();
        }
        return false;
    }

    public static boolean isVersionFormat(String version){
        Pattern p = Pattern.compile("^\\d+\\.\\d+\\.\\d+?");
        Matcher m = p.matcher(version);
        return m.matches();
    }

    /**
     * Returns -1, 0 or 1 by comparing the major, then minor, then patch part as text with
     * String.compareTo, stopping at the first difference, so "2.1.0" against "2.0.5" gives 1.
     * Throws IllegalArgumentException unless both strings match isVersionFormat.
     */
    public static int compareVersions(String lhs, String rhs) {
        int result = 0;
        if( !isVersionFormat(lhs) || !isVersionFormat(rhs)){
            throw new IllegalArgumentException("输入的参数不合法");
        }
        String[] lh = lhs.split("\\.");
        String[] rh = rhs.split("\\.");
        if((lh[0].compareTo(rh[0]) == 0)){
            if(lh[1].compareTo(rh[1]) == 0){
                if(lh[2].compareTo(rh[2]) != 0) {
                    result = (lh[2].compareTo(rh[2]) < 0) ? -1 : 1;
                }
            }else {
                result = (lh[1].compareTo(rh[1]) < 0) ? -1 : 1;
            }
        }else{
            result = (lh[0].compareTo(rh[0]) < 0) ? -1 : 1;
        }

        return result;
    }

    public static boolean isServiceRunning(@NonNull Context context, @NonNull Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Passes the largest limit so the whole list is searched, and matching is by full class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

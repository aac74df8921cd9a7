/*
 * Reads the running app's own version code and version name from the PackageManager, looked up by
 * the context's package name.
 */
package com.lorvotor.elementary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包工具类
 */
public class PackageUtil
{
    /**
     * 获取当前应用的versionCode，取不到时返回-1
     *
     * @param context Context
     *
     * @return versionCode
     */
    public static int getVersionCode(Context context)
    {
        // -1 stays as the result when the lookup throws NameNotFoundException; the exception is
        // logged, not rethrown.
        int versionCode = -1;

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException exception)
        {
            LogUtils.error("PackageUtil", "Name not found", exception);
        }

        return versionCode;
    }

    /**
     * 获取应用版本名称
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException
    {
        PackageManager packageManager = context.getPackageManager();
        // Unlike getVersionCode, a failed lookup here reaches the caller instead of yielding a
        // default.
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        String version = packageInfo.versionName;
        return version;
    }
}

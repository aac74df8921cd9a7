package com.lorvotor.elementary.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 进程工具类
 */
public class ProcessUtils {

    /**
     * The name of the running process with the given pid, or null when it is not found.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}

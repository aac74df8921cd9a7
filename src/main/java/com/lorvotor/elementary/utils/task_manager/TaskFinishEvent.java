/*
 * Carries a finished download's URL, file name, path and parent directory to EventBus subscribers
 * as a single TaskInfo.
 */
package com.lorvotor.elementary.utils.task_manager;

import com.lorvotor.elementary.utils.download.TaskInfo;

import java.io.File;

public class TaskFinishEvent {
    public TaskInfo taskInfo = new TaskInfo();

    public TaskFinishEvent(String url, String fileName, String filePath) {
        this.taskInfo.url = url;
        this.taskInfo.fileName = fileName;
        this.taskInfo.filePath = filePath;
        // Application.onEvent opens the file as new File(dir, fileName).
        this.taskInfo.dir = new File(filePath).getParent();
    }
}

/*
 * Receives a URL, a target file name and a tag, and performs the download.
 */
package com.lorvotor.elementary.utils.task_manager;

public interface Downloader {
    void download(String url, String fileToSaveName, String tag);
}

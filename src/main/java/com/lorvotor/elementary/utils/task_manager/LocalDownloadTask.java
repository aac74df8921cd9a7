/*
 * Represents one queued image download. It checks its URL when constructed, and when run it
 * derives a .png file name from the URL and hands both to a Downloader.
 */
package com.lorvotor.elementary.utils.task_manager;

import com.lorvotor.elementary.utils.StringUtil;
import com.lorvotor.elementary.utils.net.UrlValidator;
import com.squareup.tape.Task;

import java.net.MalformedURLException;

public class LocalDownloadTask extends BaseTask implements Task {

    private static final long serialVersionUID = 126142781146165256L;

    @Override
    public void execute(Object context) {
        // The queue's context must be a Downloader, or the cast throws ClassCastException.
        download((Downloader) context);
    }

    public LocalDownloadTask(String url) throws MalformedURLException {

        // Gson rebuilds stored tasks without calling this constructor, so tasks read back from the
        // queue file skip this check.
        if (UrlValidator.isInvalidUrl(url)) {
            throw new MalformedURLException(url + " is not valid URL");
        }
        this.url = url;
    }

    public void download(Downloader downloader) {
        // The name is what StringUtil.extractAfter returns for the marker default_v1_, with .png
        // appended; no tag is passed.
        String fileNameToSave = StringUtil.extractAfter(url, "default_v1_") + ".png";
        downloader.download(url, fileNameToSave, null);
    }
}

package com.lorvotor.elementary.activity;

import android.support.annotation.Nullable;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.model.startup.MyFile;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.file.FileSizeUtils;
import com.lorvotor.elementary.utils.task.TaskFunction;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.prefs.BackingStoreException;

/**
 * Looks up the downloaded start picture (the MyFile row with the stored id) on a pool thread. The
 * result is null when there is no row, the file is gone or its md5 no longer matches.
 */
final class StartPicLoadJob implements TaskFunction<Void, MyFile> {

    private final SplashActivity activity;

    StartPicLoadJob(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public MyFile process(@Nullable Void... params) {
        MyFile localFile = new Select().from(MyFile.class)
                .where("_id = ?", SharedPrefsUtils.getInt(activity, "ID_OF_START_PIC_FROM_NET"))
                .executeSingle();
        if (localFile != null) {
            try {
                if (!FileSizeUtils.isFileExist(localFile.local_uri)
                        || !com.c.a.a.a.b.a_2.b(new FileInputStream(localFile.local_uri)).equals(localFile.md5_value)) {
                    localFile = null;
                }
            } catch (BackingStoreException | IOException e) {
                e.printStackTrace();
                localFile = null;
            }
        }
        return localFile;
    }
}

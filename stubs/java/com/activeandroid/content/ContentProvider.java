// Stand-in for ActiveAndroid's content.ContentProvider (library not served): only the URIs of model
// tables, on which saves and deletes notify content observers. It is not an Android provider: do
// not declare it in the manifest.
package com.activeandroid.content;

import android.content.Context;
import android.net.Uri;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class ContentProvider {

    private ContentProvider() {
    }

    /** content://&lt;app package&gt;/&lt;table&gt;[/&lt;Id&gt;] */
    public static Uri createUri(Class<? extends Model> type, Long id) {
        Context context = Cache.getContext();
        String authority = context != null ? context.getPackageName() : "com.activeandroid";
        String uri = "content://" + authority + "/" + TableInfo.tableName(type);
        return Uri.parse(id != null ? uri + "/" + id : uri);
    }
}

// Stand-in for the JPush Android SDK (not served): result of setting an alias and/or tags
// (0 = success, other values are JPush error codes).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}

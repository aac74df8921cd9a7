// Stand-in for RxJava-Android's AndroidSchedulers under its obfuscated name rx.a.a.a_2:
// a() = mainThread().
package rx.a.a;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public final class a_2 {

    private a_2() {
    }

    /** The scheduler of the Android main thread. */
    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}

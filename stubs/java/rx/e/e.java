// Stand-in for RxJava's Schedulers under its obfuscated name rx.e.e: b() = io().
package rx.e;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class e {

    private e() {
    }

    /** The scheduler for blocking I/O work. */
    public static Scheduler b() {
        return Schedulers.io();
    }
}

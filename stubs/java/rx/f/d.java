// Stand-in for RxJava's Subscriptions under its obfuscated name rx.f.d: a() = empty().
package rx.f;

import rx.Subscription;
import rx.f_2;
import rx.subscriptions.Subscriptions;

public final class d {

    private d() {
    }

    /** A subscription with nothing to release. */
    public static f_2 a() {
        final Subscription empty = Subscriptions.empty();
        return new f_2() {
            @Override
            public void unsubscribe() {
                empty.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return empty.isUnsubscribed();
            }
        };
    }
}

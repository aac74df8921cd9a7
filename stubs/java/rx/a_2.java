// Stand-in for RxJava's Observable under its obfuscated name rx.a_2 (the app's build of RxJava was
// shrunk): wraps an rx.Observable of the served RxJava 0.20.7 and hands every call on to it.
package rx;

import rx.functions.Action1;

public class a_2<T> {

    /** What runs for each subscription: emits to the observer, returns its subscription. */
    public interface b<T> {
        f_2 a(b_2<? super T> observer);
    }

    private final Observable<T> observable;

    private a_2(Observable<T> observable) {
        this.observable = observable;
    }

    /** Observable.create: each subscription runs onSubscribe with an observer for the subscriber. */
    public static <T> a_2<T> a(final b<T> onSubscribe) {
        return new a_2<T>(Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                f_2 subscription = onSubscribe.a(new b_2<T>() {
                    @Override
                    public void a(T value) {
                        subscriber.onNext(value);
                    }

                    @Override
                    public void a(Throwable error) {
                        subscriber.onError(error);
                    }

                    @Override
                    public void a() {
                        subscriber.onCompleted();
                    }
                });
                if (subscription != null) {
                    subscriber.add(subscription);
                }
            }
        }));
    }

    /** subscribeOn: the subscription work runs on scheduler. */
    public a_2<T> b(Scheduler scheduler) {
        return new a_2<T>(observable.subscribeOn(scheduler));
    }

    /** observeOn: values and errors are delivered on scheduler. */
    public a_2<T> a(Scheduler scheduler) {
        return new a_2<T>(observable.observeOn(scheduler));
    }

    /** subscribe(onNext, onError). */
    public f_2 a(rx.b.b<? super T> onNext, rx.b.b<Throwable> onError) {
        Action1<? super T> next = onNext;
        return wrap(observable.subscribe(next, onError));
    }

    static f_2 wrap(final Subscription subscription) {
        return new f_2() {
            @Override
            public void unsubscribe() {
                subscription.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return subscription.isUnsubscribed();
            }
        };
    }
}

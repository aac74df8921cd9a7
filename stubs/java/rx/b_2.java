// Stand-in for RxJava's Observer under its obfuscated name rx.b_2: a(T) = onNext,
// a(Throwable) = onError, a() = onCompleted.
package rx;

public interface b_2<T> {
    void a(T value);

    void a(Throwable error);

    void a();
}

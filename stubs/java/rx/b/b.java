// Stand-in for RxJava's Action1 under its obfuscated name rx.b.b: the served rx.functions.Action1
// (call(T)).
package rx.b;

import rx.functions.Action1;

public interface b<T> extends Action1<T> {
}

// Stand-in for RxJava's Subscription under its obfuscated name rx.f_2: the served rx.Subscription.
package rx;

public interface f_2 extends Subscription {
}

// Stand-in for the core kit's bundled reactive library: an RxJava 1 subscriber.
package com.tapsdk.antiaddiction.reactor;

public abstract class Subscriber<T> extends rx.Subscriber<T> {
}

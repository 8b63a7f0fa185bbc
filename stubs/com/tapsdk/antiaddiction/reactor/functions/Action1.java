// Stand-in for the core kit's bundled reactive library: an RxJava 1 action.
package com.tapsdk.antiaddiction.reactor.functions;

public interface Action1<T> extends rx.functions.Action1<T> {
}

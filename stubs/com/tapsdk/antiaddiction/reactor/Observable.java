// Stand-in for the core kit's bundled reactive library: a thin layer over RxJava 1.
package com.tapsdk.antiaddiction.reactor;

import com.tapsdk.antiaddiction.reactor.functions.Action1;

import rx.Scheduler;

public class Observable<T> {

    private final rx.Observable<T> source;

    public Observable(rx.Observable<T> source) {
        this.source = source;
    }

    public static <T> Observable<T> error(Throwable throwable) {
        return new Observable<>(rx.Observable.<T>error(throwable));
    }

    public Observable<T> subscribeOn(Scheduler scheduler) {
        return new Observable<>(source.subscribeOn(scheduler));
    }

    public Observable<T> observeOn(Scheduler scheduler) {
        return new Observable<>(source.observeOn(scheduler));
    }

    public Subscription subscribe(Subscriber<? super T> subscriber) {
        return new Subscription(source.subscribe(subscriber));
    }

    public Subscription subscribe(Action1<? super T> onNext, Action1<Throwable> onError) {
        return new Subscription(source.subscribe(onNext, onError));
    }
}

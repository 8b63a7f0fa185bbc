// Stand-in for the core kit's bundled reactive library: wraps an RxJava 1 subscription.
package com.tapsdk.antiaddiction.reactor;

public class Subscription {

    private final rx.Subscription subscription;

    public Subscription(rx.Subscription subscription) {
        this.subscription = subscription;
    }

    public void unsubscribe() {
        subscription.unsubscribe();
    }

    public boolean isUnsubscribed() {
        return subscription.isUnsubscribed();
    }
}

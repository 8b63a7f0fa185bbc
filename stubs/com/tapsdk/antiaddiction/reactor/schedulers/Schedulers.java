// Stand-in for the core kit's bundled reactive library: RxJava 1's io scheduler.
package com.tapsdk.antiaddiction.reactor.schedulers;

import rx.Scheduler;

public class Schedulers {

    public static Scheduler io() {
        return rx.schedulers.Schedulers.io();
    }
}

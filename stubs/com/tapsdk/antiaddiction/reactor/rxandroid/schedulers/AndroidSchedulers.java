// Stand-in for the core kit's bundled reactive library: a scheduler that runs on the main Looper.
package com.tapsdk.antiaddiction.reactor.rxandroid.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;

public class AndroidSchedulers {

    private static final Scheduler MAIN_THREAD = rx.schedulers.Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}

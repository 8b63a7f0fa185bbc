// Stand-in for the core anti-addiction kit (outside library): its result callback.
package com.tapsdk.antiaddiction;

public interface Callback<T> {

    void onSuccess(T result);

    void onError(Throwable throwable);
}

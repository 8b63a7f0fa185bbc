/*
 * Generic asynchronous result listener with a success value or an error.
 */
package com.tapsdk.antiaddictionui;

public interface Callback<T> {

  void onSuccess(T result);

  void onError(Throwable error);

}

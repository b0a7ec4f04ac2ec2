/*
 * Future that lets many callbacks wait on one result: each callback passed in is queued in a list,
 * and a single internal callback given to SimpleFuture empties that list and calls each queued
 * callback with the same exception, result and callsite.
 */
package com.jeffmony.async.future;

import java.util.ArrayList;

public class MultiFuture<T> extends SimpleFuture<T>{
    public MultiFuture() {
        super();
    }

    public MultiFuture(T result) {
        super(result);
    }

    public MultiFuture(Exception e) {
        super(e);
    }

    public MultiFuture(Future<T> dependent) {
        super(dependent);
    }

    private ArrayList<FutureCallbackInternal<T>> callbacks;

    // Dispatches completion to every registered callback exactly once.
    private final FutureCallbackInternal<T> internalCallback = (e, result, callsite) -> {
        ArrayList<FutureCallbackInternal<T>> local;
        // Inside the lambda this is the MultiFuture itself, so this lock is the same monitor as in
        // setCallbackInternal; the list is swapped out under it, and the callbacks then run
        // outside the lock.
        synchronized (this) {
            local = callbacks;
            callbacks = null;

        }
        if (local == null)
            return;
        for (FutureCallbackInternal<T> callback: local) {
            callback.onCompleted(e, result, callsite);
        }
    };

    @Override
    protected void setCallbackInternal(FutureCallsite callsite, final FutureCallbackInternal<T> callback) {
        synchronized (this) {
            if (callback != null) {
                if (callbacks == null)
                    callbacks = new ArrayList<FutureCallbackInternal<T>>();
                callbacks.add(callback);

            }
        }
        // The dispatcher is passed on every call, even when callback is null, so the parent always
        // holds the internal callback rather than a caller's one.
        super.setCallbackInternal(callsite, internalCallback);
    }
}

// Stand-in for the pieces of the com.jeffmony.async library (not served) that DataEmitterBase and MultiFuture build on. See README.
package com.jeffmony.async.future;

/**
 * Completes once, with a result or an exception; the registered callback is then called once.
 * A callback registered after completion is called at once.
 */
public class SimpleFuture<T> implements Future<T> {

    private boolean completed;
    private Exception exception;
    private T result;
    private FutureCallbackInternal<T> internalCallback;

    public SimpleFuture() {
    }

    public SimpleFuture(T value) {
        setComplete(value);
    }

    public SimpleFuture(Exception e) {
        setComplete(e, null);
    }

    /** Completes with the dependent's outcome when it has one. */
    public SimpleFuture(Future<T> dependent) {
        dependent.setCallback(new FutureCallback<T>() {
            @Override
            public void onCompleted(Exception e, T result) {
                setComplete(e, result);
            }
        });
    }

    public boolean setComplete(T value) {
        return setComplete(null, value);
    }

    /** @return false when it was already complete (nothing changes then) */
    private boolean setComplete(Exception e, T value) {
        FutureCallbackInternal<T> callback;
        synchronized (this) {
            if (completed) {
                return false;
            }
            completed = true;
            exception = e;
            result = value;
            callback = internalCallback;
            internalCallback = null;
        }
        if (callback != null) {
            callback.onCompleted(e, value, null);
        }
        return true;
    }

    @Override
    public void setCallback(final FutureCallback<T> callback) {
        setCallbackInternal(null, new FutureCallbackInternal<T>() {
            @Override
            public void onCompleted(Exception e, T result, FutureCallsite next) {
                callback.onCompleted(e, result);
            }
        });
    }

    /** Replaces the waiting callback; when complete already, calls the given one now. */
    protected void setCallbackInternal(FutureCallsite callsite, FutureCallbackInternal<T> callback) {
        synchronized (this) {
            if (!completed) {
                internalCallback = callback;
                return;
            }
        }
        callback.onCompleted(exception, result, callsite);
    }
}

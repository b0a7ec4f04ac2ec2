// Stand-in for the pieces of the com.jeffmony.async library (not served) that DataEmitterBase and MultiFuture build on. See README.
package com.jeffmony.async.future;

interface FutureCallbackInternal<T> {

    void onCompleted(Exception e, T result, FutureCallsite next);
}

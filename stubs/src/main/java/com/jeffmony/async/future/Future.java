// Stand-in for the pieces of the com.jeffmony.async library (not served) that DataEmitterBase and MultiFuture build on. See README.
package com.jeffmony.async.future;

/** A result that arrives later, or the exception that replaced it. */
public interface Future<T> {

    /** callback gets the outcome once: at once when it is already there. */
    void setCallback(FutureCallback<T> callback);
}

// Stand-in for the pieces of the com.jeffmony.async library (not served) that DataEmitterBase and MultiFuture build on. See README.
package com.jeffmony.async.callback;

public interface CompletedCallback {

    /** ex is null when the end was normal */
    void onCompleted(Exception ex);
}

// Stand-in for the pieces of the com.jeffmony.async library (not served) that DataEmitterBase and MultiFuture build on. See README.
package com.jeffmony.async;

import com.jeffmony.async.callback.CompletedCallback;
import com.jeffmony.async.callback.DataCallback;

/** A source of data that reports its end once. */
public interface DataEmitter {

    void setEndCallback(CompletedCallback callback);

    CompletedCallback getEndCallback();

    String charset();

    void setDataCallback(DataCallback callback);

    DataCallback getDataCallback();
}

/*
 * Abstract base for data emitters that keeps the data and end callbacks and sends the end notice
 * through report, which fires the end callback at most once per instance.
 */
package com.jeffmony.async;

import com.jeffmony.async.callback.CompletedCallback;
import com.jeffmony.async.callback.DataCallback;

public abstract class DataEmitterBase implements DataEmitter {

    private boolean ended;
    CompletedCallback endCallback;

    /**
     * Calls after the first are ignored even with another exception; ended is set before the
     * callback runs, so a callback that reports again returns at once.
     */
    protected void report(Exception e) {
        if (ended)
            return;
        ended = true;
        if (getEndCallback() != null)
            getEndCallback().onCompleted(e);
    }

    @Override
    final public void setEndCallback(CompletedCallback callback) {
        endCallback = callback;
    }

    @Override
    final public CompletedCallback getEndCallback() {
        return endCallback;
    }

    @Override
    public String charset() {
        return null;
    }

    DataCallback mDataCallback;

    @Override
    public void setDataCallback(DataCallback callback) {
        mDataCallback = callback;
    }

    @Override
    public DataCallback getDataCallback() {
        return mDataCallback;
    }
}

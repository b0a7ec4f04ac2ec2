// Stand-in for the pieces of the com.jeffmony.async library (not served) that DataEmitterBase and MultiFuture build on. See README.
package com.jeffmony.async.callback;

/** Receiver of an emitter's data; the emitters here only keep it. */
public interface DataCallback {
}

// Stand-in for the pieces of the com.jeffmony.async library (not served) that DataEmitterBase and MultiFuture build on. See README.
package com.jeffmony.async.future;

/** The place a completion is passed on from; it carries nothing here. */
public class FutureCallsite {
}

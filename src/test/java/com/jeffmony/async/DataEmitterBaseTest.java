/*
 * Checks the end-callback contract of DataEmitterBase, using an empty anonymous subclass: only the
 * first report reaches the callback, and a report made before any callback is set still counts as
 * the end.
 */
package com.jeffmony.async;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

public class DataEmitterBaseTest {

    // The end is reported once, with the first outcome; a report before the callback is dropped
    @Test
    public void endReportedOnce() {
        List<Exception> ends = new ArrayList<>();
        Exception first = new Exception("first");
        DataEmitterBase emitter = new DataEmitterBase() { };
        emitter.setEndCallback(ends::add);
        emitter.report(first);
        emitter.report(new Exception("second"));
        assertEquals(Collections.singletonList(first), ends);

        DataEmitterBase early = new DataEmitterBase() { };
        early.report(null);
        early.setEndCallback(ends::add);
        early.report(first);
        // Still one entry, because early's null report already used up its end before the callback
        // was set.
        assertEquals(1, ends.size());
    }
}

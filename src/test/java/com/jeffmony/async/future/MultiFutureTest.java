/*
 * Tests that MultiFuture completes each callback exactly once, whether it was added before or
 * after completion, and whether completion comes from setComplete, the constructor or a dependent
 * future.
 */
package com.jeffmony.async.future;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class MultiFutureTest {

    private final List<String> calls = new ArrayList<>();

    private FutureCallback<String> named(final String name) {
        // Records "name:message" on an exception, otherwise "name:result", so the order of calls
        // can be compared.
        return (e, result) -> calls.add(name + ":" + (e != null ? e.getMessage() : result));
    }

    // Every callback is completed once, also one added after completion
    @Test
    public void everyCallbackCompletedOnce() {
        MultiFuture<String> f = new MultiFuture<>();
        f.setCallback(named("A"));
        f.setCallback(named("B"));
        assertTrue(f.setComplete("x"));
        // A second completion is refused and does not change the result seen by C.
        assertFalse(f.setComplete("y"));
        f.setCallback(named("C"));
        assertEquals(Arrays.asList("A:x", "B:x", "C:x"), calls);
    }

    @Test
    public void completedAtConstructionOrByDependent() {
        // Already failed when built, so its callback runs right away, and E comes first in the
        // log.
        new MultiFuture<String>(new Exception("boom")).setCallback(named("E"));
        MultiFuture<String> dependent = new MultiFuture<>();
        MultiFuture<String> f = new MultiFuture<>(dependent);
        f.setCallback(named("A"));
        f.setCallback(named("B"));
        // Completing the dependent future completes f, and A and B run in the order they were
        // added.
        dependent.setComplete("z");
        assertEquals(Arrays.asList("E:boom", "A:z", "B:z"), calls);
    }
}

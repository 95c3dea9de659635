package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.function.ThrowingRunnable;

/**
 * The SDK's classes build their strings from tables that the first commit holds empty: a job
 * stops where its first class with such a table is initialized.
 */
public final class HiddenTables {
    private HiddenTables() {
    }

    /**
     * The call stops in the static initializer of the named class: the first touch throws
     * ExceptionInInitializerError from it, a later one NoClassDefFoundError naming it.
     */
    public static void assertStopsIn(Class<?> owner, ThrowingRunnable call) {
        Throwable thrown = assertThrows(LinkageError.class, call);
        String name = owner.getName();
        if (thrown instanceof ExceptionInInitializerError) {
            StackTraceElement[] trace = thrown.getCause().getStackTrace();
            boolean inInitializer = false;
            for (StackTraceElement frame : trace) {
                if (frame.getClassName().equals(name) && frame.getMethodName().equals("<clinit>")) {
                    inInitializer = true;
                }
            }
            assertTrue("not in the initializer of " + name + ": " + thrown.getCause(), inInitializer);
        } else {
            assertEquals(NoClassDefFoundError.class, thrown.getClass());
            assertTrue(thrown.getMessage(), thrown.getMessage().contains(name));
        }
    }
}

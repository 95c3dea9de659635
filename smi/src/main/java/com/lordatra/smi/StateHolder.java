/*
 * Holds a page start and end index, both starting at -1.
 */
package com.lordatra.smi;

public final class StateHolder {
    private int pageStart = -1;
    private int pageEnd = -1;
}

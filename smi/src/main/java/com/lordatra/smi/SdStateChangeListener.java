package com.lordatra.smi;

/**
 * Implemented by the host's context to hear of each change of the sponsored-data state.
 */
public interface SdStateChangeListener {
    void onChange(SmiResult result);
}

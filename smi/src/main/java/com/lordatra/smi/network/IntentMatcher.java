/*
 * Contract for deciding whether a received broadcast Intent should be accepted.
 */
package com.lordatra.smi.network;

import android.content.Intent;

public interface IntentMatcher {
    boolean matches(Intent intent);
}

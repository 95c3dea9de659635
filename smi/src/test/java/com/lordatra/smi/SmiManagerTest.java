package com.lordatra.smi;

import static com.lordatra.smi.HiddenTables.assertStopsIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SmiManagerTest {

    @Test
    public void eventsStopAtTheManagersTable() {
        assertStopsIn(SmiManager.class, () -> SmiManager.getInstance().setAppContext(RuntimeEnvironment.getApplication()));
        assertStopsIn(SmiManager.class, () -> SmiManager.sendEvent("opened"));
        assertStopsIn(SmiManager.class, () -> SmiManager.uploadEvents(Collections.singletonList("opened")));
    }
}

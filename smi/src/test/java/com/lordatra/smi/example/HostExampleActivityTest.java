package com.lordatra.smi.example;

import static com.lordatra.smi.HiddenTables.assertStopsIn;

import com.lordatra.smi.SmiVpnSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostExampleActivityTest {

    @Test
    public void hostStartStopsAtTheSdksTagTable() {
        assertStopsIn(SmiVpnSdk.class, () -> Robolectric.buildActivity(HostExampleActivity.class).create());
    }
}

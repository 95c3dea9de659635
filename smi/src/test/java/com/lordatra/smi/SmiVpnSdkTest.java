package com.lordatra.smi;

import static com.lordatra.smi.HiddenTables.assertStopsIn;

import android.content.Context;

import com.lordatra.smi.internal.MessagingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmiVpnSdkTest {

    @Test
    public void eachCallStopsAtTheTagTable() {
        Context context = RuntimeEnvironment.getApplication();
        assertStopsIn(SmiVpnSdk.class, () -> SmiVpnSdk.initSponsoredData("profile", context, 1, MessagingType.NONE));
        assertStopsIn(SmiVpnSdk.class, SmiVpnSdk::startSponsoredData);
        assertStopsIn(SmiVpnSdk.class, SmiVpnSdk::getCurrentSdState);
        assertStopsIn(SmiVpnSdk.class, SmiVpnSdk::stopSponsoredData);
    }
}

package com.lordatra.smi.wrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmiVPNHandlerTest {

    @Test
    public void startCarriesTheHeldProfileAndStopDisconnects() {
        Application app = RuntimeEnvironment.getApplication();
        VpnProfile profile = new VpnProfile("sponsored");
        VpnProfileHolder.getInstance().setProfile(profile);

        SmiVPNHandler.startSmiService(app, SmiVPNHandler.getStartIntent(app));
        SmiVPNHandler.startSmiService(app, SmiVPNHandler.getStopIntent(app));

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(OpenVPNService.class.getName(), start.getComponent().getClassName());
        assertEquals(OpenVPNService.START_SERVICE, start.getAction());
        assertEquals(profile.getUUIDString(), start.getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID));
        assertEquals(OpenVPNService.DISCONNECT_VPN, shadowOf(app).getNextStartedService().getAction());
    }
}

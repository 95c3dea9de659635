package com.lordatra.smi.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.MessagingType;

import java.util.Arrays;

/**
 * The host app's part: it starts the sponsored-data VPN, reads its state, sends and uploads an
 * analytics event, and stops the VPN again.
 */
public class HostExampleActivity extends Activity {

    private static final int SPONSORED_DATA_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        setContentView(status);

        SmiVpnSdk.initSponsoredData("sample-profile", getApplicationContext(),
                SPONSORED_DATA_REQUEST_CODE, MessagingType.POPUP);
        SmiVpnSdk.startSponsoredData();
        SdState state = SmiVpnSdk.getCurrentSdState();
        status.setText(state.name());

        SmiManager.getInstance().setAppContext(getApplicationContext());
        SmiManager.sendEvent("example_started");
        SmiManager.uploadEvents(Arrays.asList("example_started"));

        SmiVpnSdk.stopSponsoredData();
    }
}

package com.lordatra.smi;

import static org.junit.Assert.assertEquals;

import com.lordatra.smi.session.ConnectionType;

import org.junit.Test;

public class SdStateTest {

    @Test
    public void codesMapToStatesAndUnknownCodesToTheDefault() {
        assertEquals(SdState.WIFI, SdState.valueOf(SdState.WIFI.getStatusCode()));
        assertEquals(SdState.SD_AVAILABLE, SdState.valueOf(2));
        assertEquals(SdState.SD_NOT_AVAILABLE, SdState.valueOf(42));
        assertEquals(SdReason.SD_NOT_AVAILABLE_SD_REGISTRATION_NOT_DONE, SdReason.valueOf(100001));
        assertEquals(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN, SdReason.valueOf(-7));
        assertEquals(ConnectionType.TIMINGS_ALWAYS, ConnectionType.fromName("timings_always"));
        assertEquals(ConnectionType.DEFAULT, ConnectionType.fromName("none of them"));
    }
}

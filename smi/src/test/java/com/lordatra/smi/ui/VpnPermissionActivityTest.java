package com.lordatra.smi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lordatra.smi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VpnPermissionActivityTest {

    @Test
    public void opensWithItsLayoutAndDialogTexts() {
        VpnPermissionActivity activity = Robolectric.buildActivity(VpnPermissionActivity.class).create().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
        assertTrue(activity.getString(R.string.smi_vpn_dialog_title).length() > 0);
        assertTrue(activity.getString(R.string.smi_vpn_dialog_message).length() > 0);
    }
}

/*
 * Shows either the system VPN consent screen or, first, an app dialog, choosing by a stored
 * boolean preference read on each resume. Once consent is granted and VpnProfileHolder holds a
 * profile, the activity starts the SMI service through SmiVPNHandler and finishes. A refusal, or a
 * device with no consent screen, is reported through SdVpnController before finishing. Preference
 * keys and the button label are rebuilt at runtime by decodeString from a static byte table.
 */
package com.lordatra.smi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.lordatra.smi.R;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.internal.SdVpnController;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnProfileHolder;

import de.blinkt.openvpn.VpnProfile;

/**
 * Asks the user for the VPN permission and then starts the SMI service.
 */
public class VpnPermissionActivity extends Activity {

    /**
     * Request code that links startActivityForResult to onActivityResult; the direct call made
     * when consent already exists reuses it so that the same branch runs.
     */
    private static final int START_VPN_PROFILE = 70;

    /**
     * Set on the first showLordatraDialog call and never cleared, so one activity instance shows
     * the dialog at most once even when onResume runs again after the consent screen returns.
     */
    private boolean hasShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_permission);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // An absent preference counts as false, which sends the user straight to the system
        // consent screen without the app dialog.
        if (!PreferenceStore.getBoolean(decodeString(-1001424112, -1251098975).intern(), false)) {

            decodeString(-1001424144, -1251098956).intern();
            decodeString(-1001424149, -1251098923).intern();
            showVPNDialog();
        } else {

            decodeString(-1001424144, -1251098956).intern();
            decodeString(-1001424149, -1251098949).intern();
            showLordatraDialog();
        }
    }

    private void showVPNDialog() {
        decodeString(-1001424144, -1251098956).intern();
        decodeString(-1001424112, -1251098894).intern();
        // Returns null when this app already holds VPN consent; then the service starts at once.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            try {
                // The user's answer comes back in onActivityResult under START_VPN_PROFILE.
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                decodeString(-1001424144, -1251098956).intern();
                decodeString(-1001424149, -1251098872).intern();
                // No activity can handle the consent intent, so the VPN is reported unavailable
                // and the activity closes.
                SdVpnController.getInstance().reportUnavailable();
                finish();
            }
        } else {
            // Calls the handler directly with RESULT_OK and null data, so the granted path runs
            // without a round trip to the system.
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_VPN_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                VpnProfile profile = VpnProfileHolder.getInstance().getProfile();
                // VpnProfileHolder keeps the profile only in a static field, so after the process
                // restarts this is null and the activity closes without starting anything.
                if (profile == null) {
                    finish();
                    return;
                }
                Intent intent = SmiVPNHandler.getStartIntent(getApplicationContext());

                SmiVPNHandler.startSmiService(getApplicationContext(), intent);

                finish();
            } else {
                // Any result other than RESULT_OK, such as the user cancelling, is treated as a
                // refusal.
                SdVpnController.getInstance().reportUnavailable();
                finish();
            }

        }
    }

    private void showLordatraDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String titleString = getString(R.string.smi_vpn_dialog_title);
        String messageString = getString(R.string.smi_vpn_dialog_message);

        // A stored title replaces the resource default only when the key exists and its value is
        // non-empty; an empty stored string keeps the default.
        if (PreferenceStore.contains(decodeString(-1001424112, -1251098843).intern())) {
            String storedText = PreferenceStore.getString(decodeString(-1001424112, -1251098843).intern(), null);
            if (null != storedText && !storedText.isEmpty()) {
                titleString = storedText;
            }
        }

        if (PreferenceStore.contains(decodeString(-1001424112, -1251098823).intern())) {

            String storedText = PreferenceStore.getString(decodeString(-1001424112, -1251098823).intern(), null);
            if (null != storedText && !storedText.isEmpty()) {
                messageString = storedText;
            }
        }
        builder.setTitle(titleString)
                .setMessage(messageString);
        // Because the dialog is not cancelable, this button is its only exit, and it leads on to
        // the consent flow.
        builder.setPositiveButton(decodeString(-1001424148, -1251098801).intern(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                showVPNDialog();
            }
        });
        builder.setCancelable(false);
        if (!hasShown) {
            hasShown = true;
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    private static byte[] stringData;
    private static int lengthKey;
    private static int charOffset;
    private static int dataOffset;

    static {
        // These static values are shared by every decodeString call and must match the byte
        // table's layout.
        dataOffset = 1251098975;
        stringData = new byte[]{-107, -8, 3, 11, -8, 5, 5, -15, -2, -6, 23, -12, 7, -15, 20, -24, 8, 7, -11, -119, -2, -6, 41, -28, -4, -6, -100, -8, 3, 11, -8, 5, 68, -73, -4, 12, -19, 19, -3, 68, -87, 8, 7, -11, 83, -79, -5, 84, -68, -1, 0, 23, -97, -8, 3, 11, -8, 5, 68, -73, -4, 12, -19, 19, -3, 68, -87, 8, 7, -11, 83, -79, -5, 84, -68, -1, 0, -9, 78, -79, 33, -104, -8, 3, 11, -8, 37, 36, -46, -2, -6, 54, -77, 8, -15, 1, -6, 6, 83, -87, 8, 7, -11, -97, 2, -6, -13, 17, 1, 68, -83, 10, 1, -12, 84, -78, 5, 73, -84, 2, 3, -1, 0, -5, 34, 51, -46, -2, -6, 54, -79, 33, -106, -7, -8, 11, -11, 21, -8, -8, 3, 11, -8, 5, 5, -15, -2, -6, 23, -12, 7, -15, -104, -2, 6, -18, 0, 14, -8, 14, -8, -8, 3, 11, -8, 5, 5, -15, -2, -6, 23, -12, 7, -15, -124, -4};
        lengthKey = 126;
        charOffset = 1001424227;
    }

    // Rebuilds a string: the first char comes from firstChar, every further char
    // adds the next byte of stringData (read backwards) to the previous one.
    private static String decodeString(int firstChar, int index) {
        StringBuilder stringBuilder = new StringBuilder();
        // With lengthKey at 126 this is always -1, so the length is always read from the table.
        int length = lengthKey - 127;
        boolean lengthFromData = length == -1;
        if (lengthFromData) {
            // The byte cast wraps the sum into -128..127; any result of zero or less returns an
            // empty string.
            length = (byte) (stringData[index + dataOffset] + lengthKey);
        }
        if (length > 0) {
            // Starts at the entry's last byte, then walks backward toward the length byte at index
            // + dataOffset, stopping just above it.
            int position = index + length - 2 + dataOffset + (lengthFromData ? 1 : 0);
            char current = (char) (firstChar + charOffset);
            stringBuilder.append(current);
            for (int count = 1; count < length; count++) {
                // The char sum wraps modulo 65536, so negative bytes lower the code point.
                current += stringData[position--];
                stringBuilder.append(current);
            }
        }
        return stringBuilder.toString();
    }
}

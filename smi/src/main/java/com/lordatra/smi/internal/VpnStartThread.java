/*
 * Builds a VPN profile on a background thread and hands it to VpnProfileHolder. It fills a config
 * template with the server host, the port and a Base64 credential line, then parses the result
 * with ConfigParser. Every literal string comes from decode, which reads slices of the static
 * charTable mixed with charKey, so the static initializer must finish before any field initializer
 * or run uses it. decode and run also update the shared static counters decodeCounter and
 * decodeState. An I/O or parse failure is printed, and the holder is left unchanged.
 */
package com.lordatra.smi.internal;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.lordatra.smi.wrapper.VpnProfileHolder;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;

public final class VpnStartThread extends Thread {
    private Context context;
    private String username;
    private String password;
    private String serverHost;
    private String serverPort;
    private VpnType vpnType;
    private String authLine;
    /**
     * Both templates are decoded once per instance, when it is constructed. The secondary text
     * takes table offsets 0 to 1457 and the config text follows at 1458 to 2931. The strings used
     * in run lie from 2932 up to the table size of 3066.
     */
    private String secondaryTemplate = decode('\0', 1458, 0).intern();
    private String configTemplate = decode('\u2bcd', 1474, 1458).intern();
    private static char[] charTable;
    private static long charKey;
    private static int decodeCounter = 0;
    private static int decodeState = 1;

    static {
        try {
            char[] chars = new char[3066];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 3066);
            charTable = chars;
            charKey = -6278878955148572824L;
        } catch (Throwable t) {
            throw VpnStartThread.<RuntimeException>rethrow(t);
        }
    }

    public VpnStartThread(Context context, String username, String password,
                          String server_host, String server_port, VpnType vpnType) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.serverHost = server_host;
        this.serverPort = server_port;
        this.vpnType = vpnType;
    }

    @Override
    public final void run() {
        super.run();
        VpnProfile vpnProfile;
        try {
            // Host and port are inserted with replaceAll, so the decoded placeholders act as
            // regular expressions, and '$' or '\' in the replacement text is treated specially.
            String config = configTemplate.replaceAll(decode('\uf78d', 10, 2932).intern(), serverHost)
                    .replaceAll(decode('\uc0db', 12, 2942).intern(), serverPort);
            // The credential is username, a one-character separator, then password, turned into
            // bytes in a decoded charset. Flags 0 is Base64.DEFAULT, which adds a trailing
            // newline; the later trim removes it but not any inner line breaks.
            String credentials = Base64.encodeToString(new StringBuilder().append(username)
                    .append(decode('\0', 1, 2954).intern()).append(password).toString()
                    .getBytes(decode('\uc997', 5, 2955).intern()), 0);
            authLine = new StringBuilder().append(decode('\0', 27, 2960).intern()).append(credentials).toString();
            String replaceAll = config.replaceAll(decode('\ua6bc', 18, 3015).intern(), authLine.trim());
            StringReader stringReader = new StringReader(replaceAll);
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(stringReader);
            vpnProfile = parser.convertProfile();
            // Adds this app's own package name to the profile's allowed-apps set before
            // mAllowedAppsVpnAreDisallowed is set false below.
            vpnProfile.mAllowedAppsVpn.add(this.context.getPackageName());
            Log.i(decode('\u2b65', 14, 2987).intern(),
                    new StringBuilder().append(decode('\ucd52', 13, 3033).intern())
                            .append(this.context.getPackageName()).toString());
            // The PER_APP branch only fetches the SdVpnController singleton and updates
            // decodeCounter; the profile is built the same way for both types.
            if (this.vpnType == VpnType.PER_APP) {
                int step = decodeState + 91;
                decodeCounter = step % 128;
                SdVpnController.getInstance();
            }
            vpnProfile.mAllowedAppsVpnAreDisallowed = false;
            vpnProfile.mName = decode('\0', 6, 3060).intern();
            // The profile is published only after all its fields are set; on an exception run
            // returns early instead.
            VpnProfileHolder.getInstance().setProfile(vpnProfile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (ConfigParser.ConfigParseError configParseError) {
            configParseError.printStackTrace();
            return;
        }
        int step = decodeState + 113;
        decodeCounter = step % 128;
    }

    // Decodes length characters of the static table starting at offset, mixed with key.
    private static String decode(char key, int length, int offset) {
        int state = decodeCounter + 99;
        decodeState = state % 128;
        char[] result = new char[length];
        // The start index is 1 when state is even, so result[0] stays '\0'. For example,
        // decodeCounter 0 gives state 99, which is odd, so decoding starts at 0.
        int index = state % 2 == 0 ? 1 : 0;
        while (index < length) {
            int step = decodeCounter + 21;
            decodeState = step % 128;
            // step depends only on decodeCounter, which decode never changes, so each call stays
            // in one branch. An odd step reads forward one char at a time; an even step reads
            // backward, jumping 69 positions and leaving the skipped slots '\0'.
            if (step % 2 == 0) {
                result[index] = (char) (charTable[offset - index] & (index | charKey) | key);
                index += 69;
            } else {
                result[index] = (char) (charTable[offset + index] ^ index * charKey ^ key);
                index++;
            }
        }
        return new String(result);
    }

    /**
     * The cast to T is erased at runtime, so the original Throwable, even a checked one, is thrown
     * unchanged from the static initializer.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

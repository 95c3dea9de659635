/*
 * Stand-in for the OpenVPN library's configuration parser, which no registry serves: it reads
 * an OpenVPN configuration (one directive and its arguments a line, inline files between <tag>
 * and </tag>) and makes a VpnProfile of the directives that the profile keeps.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final Map<String, List<List<String>>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                String inner;
                while ((inner = lines.readLine()) != null && !inner.trim().equals("</" + tag + ">")) {
                    body.append(inner).append('\n');
                }
                if (inner == null) {
                    throw new ConfigParseError("No closing tag for <" + tag + ">");
                }
                add(tag, List.of(tag, body.toString()));
                continue;
            }
            List<String> args = new ArrayList<>(List.of(line.split("\\s+")));
            add(args.get(0), args);
        }
    }

    private void add(String name, List<String> args) {
        options.computeIfAbsent(name, key -> new ArrayList<>()).add(args);
    }

    private List<String> last(String name) {
        List<List<String>> all = options.get(name);
        return all == null ? null : all.get(all.size() - 1);
    }

    /**
     * Makes the profile: the first remote gives the server and port, proto the transport, and
     * auth-user-pass with an inline body the user name and password.
     */
    public VpnProfile convertProfile() throws ConfigParseError {
        List<List<String>> remotes = options.get("remote");
        if (remotes == null) {
            throw new ConfigParseError("No remote given");
        }
        List<String> remote = remotes.get(0);
        if (remote.size() < 2) {
            throw new ConfigParseError("remote needs a host");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        profile.mServerName = remote.get(1);
        if (remote.size() > 2) {
            profile.mServerPort = remote.get(2);
        }
        List<String> proto = last("proto");
        if (proto != null && proto.size() > 1) {
            profile.mUseUdp = proto.get(1).startsWith("udp");
        }
        List<String> auth = last("auth-user-pass");
        if (auth != null && auth.size() > 1) {
            String[] credentials = auth.get(1).split("\n");
            if (credentials.length < 2) {
                throw new ConfigParseError("auth-user-pass needs a user name and a password");
            }
            profile.mUsername = credentials[0];
            profile.mPassword = credentials[1];
        }
        return profile;
    }
}

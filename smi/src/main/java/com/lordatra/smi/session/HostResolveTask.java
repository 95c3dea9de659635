package com.lordatra.smi.session;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Looks up the address of the host name it is given; the result is null when the lookup fails.
 */
final class HostResolveTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... hosts) {
        try {
            return InetAddress.getByName(hosts[0]).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}

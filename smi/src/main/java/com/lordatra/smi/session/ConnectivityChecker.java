package com.lordatra.smi.session;

import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.codec.LookupStrings;
import com.lordatra.smi.codec.SyncThread;
import com.lordatra.smi.codec.TokenGenerator;

/**
 * Checks if we have connectivity to internet.
 */
public class ConnectivityChecker {

    private boolean offline;
    private long nextCheckTime = 0;
    private int intervalMinutes = 60;
    private boolean enabled = false;
    private boolean checking = false;
    private boolean forceCheck = false;
    private static ConnectivityChecker instance = null;

    private ConnectivityChecker() {}
	
	public static synchronized ConnectivityChecker getInstance() {
        if (instance == null) {
            synchronized (ConnectivityChecker.class) {
	            if (instance == null) {
	                instance = new ConnectivityChecker();
	            }
            }
        }
        return instance;
	}

    public final boolean isEnabled() {
        return enabled;
    }

    protected final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    protected final void setIntervalMinutes(int interval) {
        this.intervalMinutes = interval;
    }

    protected final boolean needsCheck() {
        if (!checking && enabled) {
            if (SmiManager.getInstance().isEnabled()) {
                boolean doCheck;
                if (forceCheck) {
                    doCheck = true;
                    forceCheck = false;
                } else {
                    doCheck = System.currentTimeMillis() > nextCheckTime;
                }
                if (doCheck) {
                    offline = !probeNetwork();
                    nextCheckTime = System.currentTimeMillis() + intervalMinutes * 60 * 1000;
                }
            }
            if (!offline) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks whether a check is in progress.
     */
    protected final void setChecking(boolean checking) {
        this.checking = checking;
    }

    public final void stop() {
        forceCheck = true;
    }

    private static boolean probeNetwork() {

        boolean connected = true;

        HttpURLConnection connection = null;

        Writer writer = null;
        BufferedWriter bufferWriter = null;

        try {
            URL url = new URL(decryptString(51, 180, '\0').intern());
            connection =
                    (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            connection.setReadTimeout(3000);
            connection.setConnectTimeout(3000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(decryptString(4, 231, '\u216f').intern());

            connection.setRequestProperty(
                    decryptString(13, 235, '\0').intern(),
                    SmiManager.getInstance().loadDecodedValue()
            );
            connection.setRequestProperty(
                    decryptString(19, 248, '\0').intern(),
                    TokenGenerator.generateToken()
            );
            connection.setRequestProperty(
                    decryptString(9, 267, '\0').intern(),
                    LookupStrings.Keys.label + Build.VERSION.RELEASE
            );
            connection.setRequestProperty(
                    decryptString(12, 276, '\uc2bf').intern(),
                    decryptString(16, 288, '\ue6a2').intern()
            );

            SmiManager smiManagerObject =
                    SmiManager.getInstance();
            Context context = smiManagerObject.getAppContext();
            SyncThread sync = new SyncThread(context);

            JSONObject deviceObject = sync.buildDeviceInfo();

            OutputStream output = connection.getOutputStream();
            writer = new OutputStreamWriter(
                    output);
            bufferWriter = new BufferedWriter(
                    writer);

            bufferWriter.write(deviceObject.toString());
            bufferWriter.flush();

            int responseCode = connection.getResponseCode();
            // A redirect means the request did not reach the server directly
            if( (HttpURLConnection.HTTP_MOVED_TEMP == responseCode) ||
                    (HttpURLConnection.HTTP_MOVED_PERM == responseCode) ) {
                connected = false;

            }
        } catch (Exception e) {
            connected = false;
        } finally {
            try{
                if(bufferWriter != null) { bufferWriter.close(); }
                if(writer != null) { writer.close(); }
                if(connection != null) { connection.disconnect(); }
            } catch(Exception e){}
        }

        return(connected);
    }
    private static char[] stringTable = new char[] {};
    private static long key = 6071509027055394282L;

    private static String decryptString(int length, int offset, char initialValue) {
        int keyNumber = initialValue;
        int stringOffset = offset;

        // Decrypt string
        char[] chars = new char[length];
        for(int i = 0; i < length; i++)
            chars[i] = (char) (stringTable[i + stringOffset] ^ key * i ^ keyNumber);

        return new String(chars);
    }

}

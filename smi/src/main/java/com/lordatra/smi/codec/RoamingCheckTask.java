/*
 * Runs as a scheduled task for RoamingMonitor, checking whether the device is roaming on each run.
 * It gets TelephonyManager through the monitor's Context and compares the result with
 * DeviceSyncThread's enabled flag. When the state has changed, it stores the new state in that
 * flag. If the sync thread is not active, it then also resets the SmiSession or clears its data.
 */
package com.lordatra.smi.codec;

import android.telephony.TelephonyManager;

import com.lordatra.smi.session.SmiSession;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

final class RoamingCheckTask extends TimerTask {
	/**
	 * Set once by the constructor; only its context field is read, so the monitor must have a
	 * Context before the first run.
	 */
	private RoamingMonitor monitor;
	private static char[] decodeTable = new char[]{};

	RoamingCheckTask(RoamingMonitor monitor) {
		this.monitor = monitor;
	}

    @Override
    public final void run() {
        decodeString("", new int[]{}, true).intern();

        // The decoded name is passed to getSystemService and the result is cast to
        // TelephonyManager, so that name must select the telephony service or the cast throws.
        boolean roaming = ((TelephonyManager) monitor.context
                .getSystemService(decodeString("", new int[]{}, true)
                        .intern()))
                .isNetworkRoaming();
        // A changed state maps to case 0, the only case handled; an unchanged state does nothing
        // on this run.
        switch (RoamingMonitor.hasChanged(roaming, DeviceSyncThread.isEnabled()) ? 0 : 1) {
            case 0:
                // The flag is stored before the active check, so it tracks the roaming state even
                // when the session is left alone.
                DeviceSyncThread.setEnabled(roaming);
                if (!DeviceSyncThread.isActive()) {
                    try {
                        // Leaving roaming resets the session, while entering roaming clears its
                        // data instead.
                        if (!roaming) {
                            SmiSession.resetSession();
                        } else {
                            SmiSession.clearSessionData();
                        }
                    } catch (Exception ex) {
                        // Swallowing the exception keeps run from throwing, which under a
                        // fixed-delay executor would stop every later run.
                        decodeString("", new int[]{}, false).intern();
                    }
                }
                break;

        }
    }
	
	// params: table start, length, value to subtract, rotation
	private static String decodeString(String encoded, int[] params, boolean reverse) {
		byte[] bytes;
		try {
			bytes = encoded.getBytes("");
		} catch (UnsupportedEncodingException e) {
			throw rethrow(e);
		}
		int begin = params[0];
		int len = params[1];
		int delta = params[2];
		int offset = params[3];
		char[] chars = decodeTable;
		char[] buf = new char[len];
		System.arraycopy(chars, begin, buf, 0, len);
		// Each output char is twice the table char, plus one where the matching byte is 1, minus
		// the previous output char; for example, with a table char of 3, a byte of 1 and a
		// previous char of 2, the result is 6 + 1 - 2 = 5.
		if(bytes != null) {
			char[] bufRef = new char[len];
			char lastByte = 0;
			for (int i = 0 ;  i < len ; i++) {
                if (bytes[i] == 1) {
                    bufRef[i] = (char) ((buf[i] << 1) + 1 - lastByte);
                } else {
                    bufRef[i] = (char) ((buf[i] << 1) - lastByte);
                }
                lastByte = bufRef[i];
			    }
			buf = bufRef;
		}
        // A positive offset rotates the chars left by that amount, so with len 5 and offset 2, [a
        // b c d e] becomes [c d e a b].
        switch (offset > 0 ? 0 : 1) {
            case 0:
                char[] tmpBuf = new char[len];
                System.arraycopy(buf, 0, tmpBuf, 0, len);
                System.arraycopy(tmpBuf, 0, buf, len - offset, offset);
                System.arraycopy(tmpBuf, offset, buf, 0, len - offset);
                break;
        }
        switch (reverse ? 61 : 97) {
            case 61:
                char[] bufRef = new char[len];
                for (int i = 0 ; i < len ; i++) {
                    bufRef[i] = buf[len - i - 1];
                }
                buf = bufRef;
                break;
        }
		// The subtraction comes last, after any rotation and reversal.
		if(delta > 0) {
			for(int i = 0 ; i < len ; i++) {
				buf[i] = (char) (buf[i] - params[2]);

			}
		}
		return new String(buf);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

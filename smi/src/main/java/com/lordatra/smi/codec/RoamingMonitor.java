/*
 * Controls periodic roaming checks for a Context. startPolling binds a new RoamingCheckTask to
 * this monitor and schedules it on SmiSession's shared executor; stopPolling cancels it. The task
 * reads the package-visible context and calls the static hasChanged. A table-driven string decoder
 * supplies textCache and the other strings used here.
 */
package com.lordatra.smi.codec;

import android.content.Context;

import com.lordatra.smi.session.SmiSession;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Monitor RoamingStatus
 */
public final class RoamingMonitor {
	private TimerTask roamingTask;
    private static boolean decodeFlag = true;
    private static int decodeOffset = 19;
    private static boolean decodeReverse = true;
    private static char[] decodeTable = new char[]{};
	/**
	 * Package-visible so RoamingCheckTask can reach system services through it.
	 */
	Context context = null;
	/**
	 * Holds the executor handle while polling and is null otherwise; stopPolling relies on that to
	 * skip cancelling.
	 */
	private  ScheduledFuture future = null;
	
	static String textCache = RoamingMonitor.decodeString("")
    									.intern();
	
	public RoamingMonitor(Context context) {
		this.context = context;
	}
	
	/**
	 * Start polling roaming status every {@code intervalMinutes} minutes
	 */
	public final void startPolling(int intervalMinutes) {
		
		roamingTask = new RoamingCheckTask(this);
		
		// The first run waits one full interval, and each later run starts that many minutes after
		// the previous one ends.
		future = SmiSession.executor.scheduleWithFixedDelay(roamingTask, intervalMinutes, intervalMinutes, TimeUnit.MINUTES);
	}
	
	/**
	 * Stop polling roaming status
	 */
	public final void stopPolling() {
		decodeString("").intern();

        if (null != future) {
            // Passing false lets a run already in progress finish rather than interrupting it.
            future.cancel(false);
        }
        // Clearing both fields makes a repeat call to stopPolling do nothing.
        future = null;
        roamingTask = null;
    }

	/**
	 * Whether the current roaming state differs from the previous one
	 */
	static boolean hasChanged(boolean current, boolean previous) {
		decodeString("").intern();
		decodeString("").intern();
		return current != previous;
	}
	
	// Each byte, read from the end, indexes the table; the offset is then subtracted
	private static String decodeString(String encoded) {
		byte[] bytes;
		try {
			bytes = encoded.getBytes("");
		} catch (UnsupportedEncodingException e) {
			throw rethrow(e);
		}
		char[] chars = decodeTable;
		int offset = decodeOffset;
		boolean reverse = decodeReverse;
		
		String ret = null;
		// The two inner loops visit positions in opposite orders but both read bytes from the end,
		// so they fill buf identically.
		if(!reverse) {
			char[] buf = new char[bytes.length];
			int len = bytes.length;
		    if(decodeFlag) {
		    	len = buf.length;
				for(int i = len - 1 ; i >= 0 ; i--) {
					buf[i] = (char) (chars[bytes[len - 1 - i] - 127] - offset);
				}
		    } else {
		        for(int i = 0 ; i < len ; i++) {
		            buf[i] = (char) (chars[bytes[len - 1 - i] - 127] - offset);
		        }
		    }	
			
			ret = new String(buf);
		} else {
			char[] buf = new char[bytes.length];
			int len = bytes.length;
			// Signed bytes shifted by 127 index the table, so a byte of -100 reads entry 27, and
			// 19 is then subtracted from that char.
			for(int i = 0 ; i < len ; i++) {
				buf[i] = (char) (chars[bytes[len - 1 - i] + 127] - offset);
		    }
			
			ret = new String(buf);
		}
		return ret;		
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}

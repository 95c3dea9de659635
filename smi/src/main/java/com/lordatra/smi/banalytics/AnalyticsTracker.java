/*
 * Keeps time-usage counters (total seconds, session seconds, a session count) and a ReportBuffer
 * of three strings, mirrored into PreferenceStore under six keys built by decode. The constructor
 * restores whatever keys exist; track, trackPeriodic and trackSpan turn milliseconds into whole
 * seconds and route them to accumulate, flush or incrementCount. Each of these writes the changed
 * value back to the store at once, so stored and in-memory values stay in step. reset removes all
 * six keys and zeroes the fields, but only while FlagHolder is enabled.
 */
package com.lordatra.smi.banalytics;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.codec.FlagHolder;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.session.SmiSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsTracker {
   private volatile long sessionSeconds;
   private volatile long totalSeconds;
   private ReportBuffer buffer;

   private volatile int sessionCount = 0;

   /**
    * Fields still hold their defaults here, so each value is loaded only when its key exists; a
    * missing string key reaches ReportBuffer as null.
    */
   public AnalyticsTracker() {
      if (0L == this.totalSeconds && PreferenceStore.contains(decode('\u8f51', 30, 0).intern())) {
         this.totalSeconds = PreferenceStore.getLong(decode('\u8f51', 30, 0).intern(), 0L);
      }

      if (0L == this.sessionSeconds && PreferenceStore.contains(decode('\000', 30, 30).intern())) {
         this.sessionSeconds = PreferenceStore.getLong(decode('\000', 30, 30).intern(), 0L);
      }

      if (this.sessionCount == 0 && PreferenceStore.contains(decode('\uc1f6', 28, 60).intern())) {
         this.sessionCount = PreferenceStore.getInt(decode('\uc1f6', 28, 60).intern(), 0);
      }

      if (this.buffer == null) {
         String primary = null;
         String secondary = null;
         String tertiary = null;
         if (PreferenceStore.contains(decode('\u6947', 26, 88).intern())) {
            primary = PreferenceStore.getString(decode('\u6947', 26, 88).intern(), null);
         }

         if (PreferenceStore.contains(decode('\000', 26, 114).intern())) {
            secondary = PreferenceStore.getString(decode('\000', 26, 114).intern(), null);
         }

         if (PreferenceStore.contains(decode('\u088a', 27, 140).intern())) {
            tertiary = PreferenceStore.getString(decode('\u088a', 27, 140).intern(), null);
         }

         this.buffer = new ReportBuffer(primary, secondary, tertiary);
      }

   }

   /**
    * When FlagHolder is disabled nothing is removed and the counters keep their values.
    */
   protected final void reset() {
      if (FlagHolder.getInstance().isEnabled()) {
         List keys = new ArrayList();
         keys.add(decode('\u6947', 26, 88).intern());
         keys.add(decode('\000', 26, 114).intern());
         keys.add(decode('\u088a', 27, 140).intern());
         keys.add(decode('\u8f51', 30, 0).intern());
         keys.add(decode('\000', 30, 30).intern());
         keys.add(decode('\uc1f6', 28, 60).intern());
         PreferenceStore.removeKeys(keys);
         this.buffer = new ReportBuffer();
         this.totalSeconds = 0L;
         this.sessionSeconds = 0L;
         this.sessionCount = 0;
      }

   }

   /**
    * totalSeconds is persisted whether or not FlagHolder is enabled; the buffer is only changed
    * and saved when it is. The secondary string is left to accumulate. Intervals that isWithinDay
    * rejects are dropped entirely.
    */
   private void flush(int interval) {
      if (interval > 0 && AnalyticsCollector.getInstance().isWithinDay(interval)) {
         this.totalSeconds += (long)interval;
         PreferenceStore.putLong(decode('\u8f51', 30, 0).intern(), this.totalSeconds);
         if (FlagHolder.getInstance().isEnabled()) {
            this.buffer.appendSample(interval);
            PreferenceStore.putString(decode('\u6947', 26, 88).intern(), this.buffer.getPrimary());
            PreferenceStore.putString(decode('\u088a', 27, 140).intern(), this.buffer.getTertiary());
         }
      }

   }

   /**
    * Only sessionSeconds and the secondary buffer string change here; totalSeconds is untouched.
    */
   private void accumulate(int interval) {
      if (interval > 0) {
         this.sessionSeconds += (long)interval;
         PreferenceStore.putLong(decode('\000', 30, 30).intern(), this.sessionSeconds);
         if (FlagHolder.getInstance().isEnabled()) {
            this.buffer.appendValue(interval);
            PreferenceStore.putString(decode('\000', 26, 114).intern(), this.buffer.getSecondary());
         }
      }

   }

   /**
    * Elapsed milliseconds are truncated to seconds, e.g. 4500 becomes 4 and 999 becomes 0. When
    * buffered, a value below SmiSession.nextSequence() only bumps the count; otherwise it is
    * flushed. Unbuffered values are accumulated, where 0 is ignored.
    */
   protected final void track(boolean buffered, long elapsed) {
      if (elapsed > 0L) {
         long seconds = elapsed / 1000L;
         if (buffered) {
            if (seconds < SmiSession.nextSequence()) {
               this.incrementCount();
            } else {
               this.flush((int)seconds);
            }
         } else {
            this.accumulate((int)seconds);
         }
      }

   }

   /**
    * Chooses the branch from SmiManager's enabled state instead of a parameter: disabled
    * accumulates, enabled applies the same threshold test as track.
    */
   protected final void trackPeriodic(long elapsed) {
      if (elapsed > 0L) {
         long seconds = elapsed / 1000L;
         if (!SmiManager.getInstance().isEnabled()) {
            this.accumulate((int)seconds);
         } else if (seconds < SmiSession.nextSequence()) {
            this.incrementCount();
         } else {
            this.flush((int)seconds);
         }
      }

   }

   /**
    * The buffered flag works the opposite way to track: true accumulates, false goes through the
    * threshold test.
    */
   protected final void trackSpan(boolean buffered, long elapsed) {
      if (elapsed > 0L) {
         long seconds = elapsed / 1000L;
         if (buffered) {
            this.accumulate((int)seconds);
         } else if (seconds < SmiSession.nextSequence()) {
            this.incrementCount();
         } else {
            this.flush((int)seconds);
         }
      }

   }

   /**
    * The new count is saved right away so a later constructor can restore it.
    */
   private void incrementCount() {
      ++this.sessionCount;
      PreferenceStore.putInt(decode('\uc1f6', 28, 60).intern(), this.sessionCount);
   }

   public final String getSessionId() {
      return this.buffer.getPrimary();
   }

   public final String getSessionToken() {
      return this.buffer.getSecondary();
   }

   public final long getTotalSeconds() {
      return this.totalSeconds;
   }

   public final int getSessionCount() {
      return this.sessionCount;
   }

   public final JSONObject getSessionJson() throws JSONException {
      return this.buffer.toJson();
   }

   private static char[] cipherTable;
   private static long cipherKey;

   // Decodes a slice of the cipher table into a string using the given key char.
   private static String decode(char key, int length, int offset) {
      // Each output char is the table entry at index plus offset, XORed with index times cipherKey
      // and with the key char, then narrowed to char. A length of 0 skips the loop body and
      // returns an empty string.
      char keyChar = key;
      int count = length;
      char[] chars = new char[length];
      int index = 0;

      while(true) {
         // The state starts at 30, the exit case, and moves to 55 only while index is still below
         // count.
         byte state = 30;
         if (index < count) {
            state = 55;
         }

         switch(state) {
         case 30:
            return new String(chars);
         case 55:
            chars[index] = (char)(cipherTable[index + offset] ^ index * cipherKey ^ keyChar);
            ++index;
            break;
         }
      }
   }

   static {
      cipherTable = new char[]{};
      cipherKey = -522351873128658477L;
   }
}

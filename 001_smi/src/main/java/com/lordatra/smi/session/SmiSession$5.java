package com.lordatra.smi.session;

import org.json.JSONArray;
import org.json.JSONException;

final class SmiSession$5 implements Runnable {
 private SmiSession owner;
 private JSONArray entries;
 private static int keyOffset = 153;
 private static int flowCounter = 0;
 private static int flowIndex = 1;

  SmiSession$5(SmiSession owner, JSONArray entries) {
  this.owner = owner;
  this.entries = entries;
 }

 public final void run() {
  int step;
  int flow;
  step = 2 % 2;
  flow = flowIndex + 103;
  flowCounter = flow % 128;
  if (flow % 2 != 0) {
   if (!SmiSession.eventQueue.isEmpty()) {
    SmiSession.eventQueue.clear();
   }
  } else {
   if ((!SmiSession.eventQueue.isEmpty() ? 23 : 57) != 57) {
    SmiSession.eventQueue.clear();
   }
  }

  int index;
  flow = flowIndex + 73;
  flowCounter = flow % 128;
  if (flow % 2 != 0) {
   index = 0;
  } else {
   index = 0;
  }

  step = 2 % 2;

  JSONException error;
  for (; index < this.entries.length(); ++index) {
   flow = flowIndex + 105;
   flowCounter = flow % 128;
   if (flow % 2 != 0) {
    try {
     SmiSession.eventQueue.add(this.entries.getString(index));
     int trap = 53 / 0;
     continue;
    } catch (JSONException e) {
     error = e;
    }
   } else {
    try {
     SmiSession.eventQueue.add(this.entries.getString(index));
     continue;
    } catch (JSONException e) {
     error = e;
    }
   }

   String tag = SmiSession.logTag;
   char[] encoded = "".toCharArray();
   char[] decoded = new char[40];

   for (int pos = 0; pos < 40; ++pos) {
    decoded[pos] = (char)(encoded[pos] + 249);
    decoded[pos] -= keyOffset;
    flow = flowIndex + 71;
    flowCounter = flow % 128;
    if (flow % 2 != 0) {
    }

    step = 2 % 2;
   }

   // swap the two halves
   char[] copy = new char[40];
   System.arraycopy(decoded, 0, copy, 0, 40);
   System.arraycopy(copy, 0, decoded, 20, 20);
   System.arraycopy(copy, 20, decoded, 0, 20);
  }
}
}

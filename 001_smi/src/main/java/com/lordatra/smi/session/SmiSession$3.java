package com.lordatra.smi.session;

import org.json.JSONArray;
import org.json.JSONException;

final class SmiSession$3 implements Runnable {
 private SmiSession owner;
 private JSONArray urls;
 private static int flowCounter = 0;
 private static int flowIndex = 1;
SmiSession$3(SmiSession owner, JSONArray urls) {
  this.owner = owner;
  this.urls = urls;
 }
public final void run() {
  int index;
  for (index = 2 % 2; !SmiSession.pendingEvents.isEmpty(); SmiSession.pendingEvents.clear()) {
   index = flowCounter + 51;
   flowIndex = index % 128;
   if (index % 2 == 0) {
    break;
   }
  }

  for (index = 0; index < this.urls.length(); ++index) {
   try {
    SmiSession.pendingEvents.add(this.urls.getString(index));
   } catch (JSONException e) {
    String tag = SmiSession.logTag;
   }

   flowCounter = (flowIndex + 111) % 128;
  }

 }
}

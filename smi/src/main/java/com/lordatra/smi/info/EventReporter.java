/*
 * Builds JSON reports of queued events for the SDK session and sends single event messages through
 * SmiSession. buildDeviceInfo and buildEventBatch put the same device header first and then walk
 * one of SmiSession's shared lists, eventQueue or pendingEvents, turning each EventReporter into
 * one array element. Every key and fixed value comes from decodeString, which reads the static
 * cipherKey and cipherSeed. So those two fields must be set before any lookup or build method
 * runs. sendEvent does not touch the queues and hands a Properties map to SmiSession.sendBundle.
 */
package com.lordatra.smi.info;

import android.os.Build;

import com.lordatra.smi.codec.LookupStrings;
import com.lordatra.smi.session.SmiSession;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventReporter {

	private String eventName = "";
	private String eventId = "";
	private String payloadText = "";
	private String sourceName = "";
	private boolean enabled = true;
	private HashMap<String, String> extraParams;
	/**
	 * Looks up the name for a Severity constant.
	 */
	public static String lookupName(int action) {

        // Only the values 1 to 9, which match the Severity constants, have their own case. Any
        // other int, such as 0 or 10, falls to default and gets the default name, with no
        // exception.
        switch(action) {
        default:
			return decodeString((char)29721, 7, 67).intern();
        case 9:
			return decodeString((char)30455, 7, 60).intern();
        case 8:
			return decodeString((char)26463, 12, 48).intern();
        case 7:
			return decodeString((char)0, 6, 42).intern();
        case 6:
			return decodeString((char)55486, 2, 40).intern();
        case 5:
			return decodeString((char)52612, 3, 37).intern();
        case 4:
			return decodeString((char)0, 13, 24).intern();
        case 3:
			return decodeString((char)0, 5, 19).intern();
        case 2:
			return decodeString((char)0, 4, 15).intern();
        case 1:
			return decodeString((char)0, 15, 0).intern();
        }
	}
	/**
	 * Looks up the short name for a Channel constant.
	 */
	public static String lookupAltName(int channel) {

        // Only 1 to 3, the Channel constants, have their own case; any other value returns the
        // default string.
        switch(channel) {
        default:
			return decodeString((char)51355, 1, 77).intern();
        case 3:
			return decodeString((char)0, 1, 76).intern();
        case 2:
			return decodeString((char)260, 1, 75).intern();
        case 1:
			return decodeString((char)0, 1, 74).intern();
        }
	}

	/**
	 * Keeps the map reference as given, so later changes to it by either side show up in the built
	 * reports. payload must not be null, because both build methods call isEmpty on it.
	 */
	public EventReporter(String eventName, String eventId, HashMap<String,String> params, String payload, String source, boolean enabled) {
		this.eventName = eventName;
		this.extraParams = params;
		this.eventId = eventId;
		this.payloadText = payload;
		this.sourceName = source;
		this.enabled = enabled;
	}
	
	/**
	 * 
	 * @param eventName
	 * @param id
	 * @param params
	 * @param payload
	 */
	public EventReporter(String eventName, String id, HashMap<String,String> params, String payload) {
		// sourceName stays empty and enabled stays true, as set by the field initialisers.
		this.eventName = eventName;
		this.eventId = id;
		this.extraParams = params;
		this.payloadText = payload;
	}

	/**
	 * Build device info together with the queued events
	 *  @return the info object
	 * @throws Exception if a JSON value cannot be written
	 */
	public static JSONObject buildDeviceInfo() throws Exception {
		JSONObject json = new JSONObject();
		
		json.put(decodeString((char)28592, 2, 78).intern(), LookupStrings.second);
		json.put(decodeString((char)0, 6, 80).intern(), LookupStrings.first);
		
		json.put(decodeString((char)0, 5, 86).intern(), Build.MODEL);
		json.put(decodeString((char)23514, 7, 91).intern(), decodeString((char)27697, 5, 98).intern());
		json.put(decodeString((char)0, 9, 103).intern(), decodeString((char)0, 3, 112).intern());
		
		JSONArray ja = new JSONArray();
		// Events are written in the iteration order of SmiSession.eventQueue, one array element
		// each.
		for(EventReporter e : SmiSession.eventQueue) {
			JSONObject eJson = new JSONObject();
			eJson.put(decodeString((char)0, 4, 152).intern(), e.eventId);
			eJson.put(decodeString((char)0, 4, 156).intern(), e.eventName);
			if (e.extraParams != null) {
				HashMap<String,String> extParams = e.extraParams;
				// When present, this key is copied first and then removed from the event's own
				// map. The removal changes state shared with the caller, so a later call that
				// reads this event's map will not see the key.
				if (extParams.containsKey(decodeString((char)18499, 3, 160).intern())) {
					eJson.put(decodeString((char)18499, 3, 160).intern(), extParams.get(decodeString((char)18499, 3, 160).intern()));
					extParams.remove(decodeString((char)18499, 3, 160).intern());
				}
				// Extra params are put after id and name, so a param using the same key replaces
				// that value, since JSONObject.put overwrites.
				for (String key : extParams.keySet()) {
					eJson.put(key, extParams.get(key));
				}
			}
			// payload if present, otherwise the enabled flag
			if (e.payloadText.isEmpty()) {
				// With an empty payload the enabled flag is written as one of two one-char strings
				// instead of a boolean.
				eJson.put(decodeString((char)0, 4, 168).intern(), e.enabled?decodeString((char)0, 1, 172).intern():decodeString((char)40495, 1, 173).intern());
			} else {
				eJson.put(decodeString((char)38581, 5, 163).intern(), e.payloadText);
			}
			ja.put(eJson);
			// The same array is put again on each pass, so the result is unchanged. With an empty
			// queue this line never runs and the array key is missing from the result.
			json.put(decodeString((char)0, 6, 174).intern(), ja);
		}
		
		return json;
	}

	/**
	 * Build device info together with the pending events
	 *  @return the info object
	 * @throws Exception if a JSON value cannot be written
	 */
	public static JSONObject buildEventBatch() throws Exception {
		JSONObject json = new JSONObject();
		json.put(decodeString((char)28592, 2, 78).intern(), LookupStrings.second);
		json.put(decodeString((char)0, 6, 80).intern(), LookupStrings.first);
		
		json.put(decodeString((char)0, 5, 86).intern(), Build.MODEL);
		json.put(decodeString((char)23514, 7, 91).intern(), decodeString((char)27697, 5, 98).intern());
		// This is the only header value that differs from buildDeviceInfo.
		json.put(decodeString((char)0, 9, 103).intern(), decodeString((char)57773, 3, 180).intern());
		
		JSONArray ja = new JSONArray();
		for(EventReporter e : SmiSession.pendingEvents) {
			JSONObject eJson = new JSONObject();
			eJson.put(decodeString((char)0, 4, 152).intern(), e.eventId);
			eJson.put(decodeString((char)0, 4, 156).intern(), e.eventName);
			// Every pending event gets the Channel.ONE short name here. Unlike buildDeviceInfo, a
			// param with this key is not removed, so it replaces this value in the loop below.
			eJson.put(decodeString((char)18499, 3, 160).intern(), lookupAltName(Channel.ONE));
			
			if (e.extraParams != null) {
				HashMap<String,String> extParams = e.extraParams;
				for (String key : extParams.keySet()) {
					eJson.put(key, extParams.get(key));
				}
			}
			// payload if present, otherwise the enabled flag
			if (e.payloadText.isEmpty()) {
				eJson.put(decodeString((char)0, 4, 168).intern(), e.enabled?decodeString((char)0, 1, 172).intern():decodeString((char)40495, 1, 173).intern());
			} else {
				eJson.put(decodeString((char)38581, 5, 163).intern(), e.payloadText);
			}
			ja.put(eJson);
			json.put(decodeString((char)0, 6, 174).intern(), ja);
			
		}
		
		return json;
	}

	/**
	 * Send event message
	 * 
	 * @param applicationId
	 *            the application UUID
	 * @param eventName
	 *            the event name
	 * @param payloadJson
	 *            the event payload
	 * @param conversionVal
	 *            added to the message unless it is -1
	 */
    public static void sendEvent(final String applicationId, final String eventName, final String payloadJson, final int conversionVal) {
    	// Properties is a Hashtable, so a null payloadJson or eventName throws
    	// NullPointerException on put.
    	Properties extra = new Properties();
		// -1 marks "no conversion value". Any other int, 0 included, adds a third entry boxed as
		// an Integer.
		if (-1 != conversionVal) {
			extra.put(decodeString((char)14026, 7, 206).intern(), payloadJson);
			extra.put(decodeString((char)18499, 3, 160).intern(), eventName);
			extra.put(decodeString((char)30478, 9, 197).intern(), conversionVal);
			
		} else {
			extra.put(decodeString((char)14026, 7, 206).intern(), payloadJson);
			extra.put(decodeString((char)18499, 3, 160).intern(), eventName);
		}
		SmiSession.sendBundle(applicationId, extra);
    }

    /**
     * Constants accepted by lookupName
     */
    public static final class Severity {
    
	    public static final int ONE = 0b1;
	    public static final int TWO = 0b10;
	    public static final int THREE = 0b11;
	    public static final int FOUR = 0b100;
	    public static final int FIVE = 0b101;
	    public static final int SIX = 0b110;
	    public static final int SEVEN = 0b111;
	    public static final int EIGHT = 0b1000;
	    public static final int NINE = 0b1001;
    }

    /**
     * Constants accepted by lookupAltName
     */
    public static final class Channel {
    	
    	public static final int ONE = 0b1;
    	public static final int TWO = 0b10;
    	public static final int THREE = 0b11;
    	
    	/**
    	 * The private constructor keeps this holder from being created.
    	 */
    	private Channel(){}
    }
    
	/**
	 * Key material and seed used by decodeString
	 */
	private static char[] cipherKey =  {};
	/**
	 * The Long is unboxed into the primitive field.
	 */
	private static long cipherSeed =  Long.valueOf(-7163635973792311989L);

	// Decodes length chars of cipherKey starting at offset
	private static String decodeString(char key, int length, int offset) {
		// offset + length must not go past the end of cipherKey, or the read throws
		// ArrayIndexOutOfBoundsException.
		char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // The long product is cut to its low 16 bits by the char cast. For i = 0 the product
            // is 0, so the first char is just cipherKey[offset] XOR key.
            result[i] = (char) (cipherKey[offset + i]^(i*cipherSeed)^key);
        }
        return new String(result);
	}
}

/*
 * Wraps one app-private SharedPreferences file, opened lazily from the app context that SmiManager
 * supplies, with typed single and batch writers, default-returning readers and key removal. On
 * first use, getPreferences derives the file name by passing an encoded char array through
 * CharCipher.decrypt two chars at a time, then caches the opened instance. Every public method
 * goes through getPreferences. Until SmiManager has a context, writes return without storing
 * anything, getters return the caller's default, getStringSet returns null and contains returns
 * false.
 */
package com.lordatra.smi.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordatra.dex.CharCipher;
import com.lordatra.smi.SmiManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PreferenceStore {

	/**
	 * The four key chars passed to CharCipher.decrypt for each pair of the encoded name; they are
	 * assigned once in the static block and never change.
	 */
	private static char keyPart0, keyPart1, keyPart2, keyPart3;

	/**
	 * Cached instance shared by every method; it stays null until a call finds a context, and once
	 * set it is never cleared.
	 */
	private static SharedPreferences preferences;

    static {
        keyPart3 = '\ub482';
        keyPart0 = '\uda7c';
        keyPart1 = '\u2881';
        keyPart2 = '\u6d79';
        preferences = null;
    }

	/**
	 * Returns null without caching when there is no context, so a later call can retry. It is
	 * synchronized so that concurrent first calls derive the name and open the file only once.
	 */
	public static synchronized SharedPreferences getPreferences() {

		SharedPreferences localSP = null;

		Context areaCh = SmiManager.getInstance().getAppContext();
		if (areaCh == null) {
			return localSP;
		}

		if (preferences == null)
        {
            char[] encodedName = "".toCharArray();
            char[] decodedName = new char[encodedName.length];
            char[] pair = new char[2];
            // the name is deciphered two chars at a time
            for (int index = 0; index < encodedName.length; index += 2) {
                pair[0] = encodedName[index];
                pair[1] = encodedName[index + 1];
                CharCipher.decrypt(pair, keyPart0, keyPart1, keyPart2, keyPart3);
                decodedName[index] = pair[0];
                decodedName[index + 1] = pair[1];
            }
            // the first deciphered char holds the length of the name that follows it
            char nameLength = decodedName[0];
            // The name is chars 1 to nameLength of the deciphered array; for a deciphered array of
            // 6 chars whose first char is 5, it is chars 1 to 5. Mode 0 is Context.MODE_PRIVATE,
            // and intern() makes equal names share one String.
            preferences = areaCh.getSharedPreferences
                    (new String(decodedName, 1, nameLength).intern(), 0);
		}
		return preferences;
	}

	/**
	 * An empty map returns before touching the preferences. Otherwise all entries go into one
	 * editor and a single synchronous commit, so they are written together.
	 */
	public static synchronized void putStrings(Map<String, String> stringsToStore) {

		if (!stringsToStore.isEmpty()) {

			SharedPreferences preferences = getPreferences();

			if (null == preferences) {
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();

			for (String key: stringsToStore.keySet()) {
				editor.putString(key, stringsToStore.get(key));
			}

			editor.commit();
		}
	}

	/**
	 * Same flow as putStrings, but for long values.
	 */
	public static synchronized void putLongs(Map<String, Long> longsToStore) {

		if (!longsToStore.isEmpty()) {

			SharedPreferences preferences = getPreferences();

			if (null == preferences) {
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();

			for (String key: longsToStore.keySet()) {
				editor.putLong(key, longsToStore.get(key));
			}

			editor.commit();
		}
	}

	/**
	 * Same flow as putStrings, but for int values.
	 */
	public static synchronized void putInts(Map<String, Integer> intsToStore) {

		if (!intsToStore.isEmpty()) {

			SharedPreferences preferences = getPreferences();

			if (null == preferences) {

				return;
			}

			SharedPreferences.Editor editor = preferences.edit();

			for (String key: intsToStore.keySet()) {
				editor.putInt(key, intsToStore.get(key));
			}

			editor.commit();
		}
	}

	/**
	 * Same flow as putStrings, but for boolean values.
	 */
	public static synchronized void putBooleans(Map<String, Boolean> booleansToStore) {

		if (!booleansToStore.isEmpty()) {

			SharedPreferences preferences = getPreferences();

			if (null == preferences) {
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();

			for (String key: booleansToStore.keySet()) {
				editor.putBoolean(key, booleansToStore.get(key));
			}

			editor.commit();
		}
	}

	/**
	 * Stores each value under its key by its type: String, Long, Integer or Boolean; a value of
	 * any other type is stored as its string.
	 */
	public static synchronized void putAll(Map<String, ?> valuesToStore) {

		SharedPreferences preferences = getPreferences();

		if (null == preferences) {
			return;
		}

		SharedPreferences.Editor editor = preferences.edit();

		// Unlike the typed batch writers, an empty map is not checked first, so the file is still
		// opened and an empty commit runs.
		for (Map.Entry<String, ?> entry : valuesToStore.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Long) {
				editor.putLong(entry.getKey(), (Long) value);
			} else if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else {
				// A null value falls through to this branch, and String.valueOf turns it into the
				// text "null".
				editor.putString(entry.getKey(), String.valueOf(value));
			}
		}

		editor.commit();
	}

	/**
	 * Each single-value writer builds its own editor and commits once on the calling thread.
	 */
	public static synchronized void putString(String key, String value) {

		SharedPreferences preferences = getPreferences();

		if (null == preferences) {
			return;
		}

		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(key, value);
		editor.commit();
	}

	public static synchronized void putLong(String key, long value) {

		SharedPreferences preferences = getPreferences();

		if (null == preferences) {
			return;
		}

		SharedPreferences.Editor editor = preferences.edit();

		editor.putLong(key, value);
		editor.commit();
	}

	public static synchronized void putInt(String key, int value) {

		SharedPreferences preferences = getPreferences();

		if (null == preferences) {
			return;
		}

		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt(key, value);
		editor.commit();
	}

	public static synchronized void putBoolean(String key, boolean value) {

		SharedPreferences preferences = getPreferences();

		if (null == preferences) {
			return;
		}

		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Unlike the other writers, this method is not synchronized. Its only locking comes from
	 * getPreferences.
	 */
	public static void putStringSet(String key, Set<String> value) {
		SharedPreferences preferences = getPreferences();

		if (null == preferences) {
			return;
		}

		SharedPreferences.Editor editor = preferences.edit();

		editor.putStringSet(key, value);
		editor.commit();
	}

	public static Set<String> getStringSet(String key) {
		SharedPreferences preferences = getPreferences();
		Set<String> s = null;
		// Returns null when there is no context, when the key is absent, or when reading throws.
		try {
			if (null != preferences) {
				s = preferences.getStringSet(key, null);
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Any exception, such as the ClassCastException that SharedPreferences throws when the key
	 * holds another type, leaves the caller's default in place.
	 */
	public static int getInt(String preferenceName, int returnValue) {

		int returnIntValue = returnValue;

		SharedPreferences preferences = getPreferences();

		try {
			if (null != preferences) {

				returnIntValue = preferences.getInt(preferenceName, returnValue);
			}
		} catch (Exception e) {

		}

		return returnIntValue;
	}

  /**
   * Same default-on-failure flow as getInt, but for long values.
   */
  public static long getLong(String preferenceName, long returnValue) {

    long returnLongValue = returnValue;

    SharedPreferences preferences = getPreferences();

    try {
      if (null != preferences) {

        returnLongValue = preferences.getLong(preferenceName,
            returnValue);
      }
    } catch (Exception e) {

    }

    return returnLongValue;
  }

	/**
	 * Same default-on-failure flow as getInt, but for String values.
	 */
	public static String getString(String preferenceName, String returnValue) {

		String returnStringValue = returnValue;

		SharedPreferences preferences = getPreferences();

		try {
			if (null != preferences) {

				returnStringValue = preferences.getString(preferenceName, returnValue);
			}

		} catch (Exception e) {

		}

		return returnStringValue;
	}

	/**
	 * Same default-on-failure flow as getInt, but for boolean values.
	 */
	public static boolean getBoolean(String preferenceName, boolean returnValue) {

		boolean returnBooleanValue = returnValue;

		SharedPreferences preferences = getPreferences();

		try {
			if (null != preferences) {

				returnBooleanValue = preferences.getBoolean(preferenceName, returnValue);
			}
		} catch (Exception e) {

		}

		return returnBooleanValue;
	}

	/**
	 * Returns false when there is no context, which is indistinguishable from an absent key.
	 */
	public static boolean contains(String preferenceName) {

		boolean propertyExists = false;

		SharedPreferences preferences = getPreferences();

		if (null != preferences) {

			propertyExists = preferences.contains(preferenceName);
		}

		return propertyExists;
	}

	public static synchronized void removeKeys(List<String> keys) {

		if (!keys.isEmpty()) {

			SharedPreferences preferences = getPreferences();

			if (null != preferences) {
				SharedPreferences.Editor editor = preferences.edit();
				for (String key: keys) {
					// Only keys present at this moment are queued for removal. The commit still
					// runs when none of them match.
					if (preferences.contains(key)) {
						editor.remove(key);
					}
				}

				editor.commit();
			}

		}
	}

	public static synchronized void remove(String item) {

		SharedPreferences preferences = getPreferences();

		if (null != preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			// The commit happens only when the item exists, so removing an absent key writes
			// nothing.
			if (preferences.contains(item)) {
				editor.remove(item);
				editor.commit();
			}

		}
	}
}

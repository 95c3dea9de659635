/*
 * Returns the device's most recent fix from the platform LocationManager, as the shared
 * Coordinates object. getLastLocation checks whether each of two providers is enabled, reads the
 * last known fix of each enabled one, keeps the fix with the smaller accuracy radius, and copies
 * its latitude and longitude into Coordinates. A missing context, no enabled provider, no fix, or
 * a failure getting the service gives null. The service and provider names are produced by
 * decodeString.
 */
package com.lordatra.smi.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationFinder {

    /**
     * These flags are static, so if a later isProviderEnabled check throws, the flag keeps the
     * value from the previous call.
     */
    private static boolean gpsEnabled = false;
    private static boolean networkEnabled = false;

    @SuppressLint("MissingPermission")
    public static Coordinates getLastLocation(Context context) {
        if (context == null) {
            return null;
        }

        LocationManager locationManager;
        try {
            // If the service can't be obtained, the lookup ends with null.
            locationManager = (LocationManager) context.getSystemService((decodeString('\u436f', 8, 0)).intern());
        } catch (Exception e) {
            return null;
        }

        try {
            gpsEnabled = locationManager.isProviderEnabled((decodeString('\0', 3, 49)).intern());
        } catch (Exception e) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled((decodeString('\uaabb', 7, 82)).intern());
        } catch (Exception e) {
        }

        // With neither provider enabled there is nothing to query.
        if (!gpsEnabled && !networkEnabled) {
            return null;
        }

        Location networkLocation = null;
        Location gpsLocation = null;
        Location resultLocation = null;

        if (gpsEnabled) {
            try {
                gpsLocation = locationManager.getLastKnownLocation((decodeString('\0', 3, 49)).intern());
            } catch (Exception e) {
                // ignore
            }
        }

        if (networkEnabled) {
            try {
                networkLocation = locationManager.getLastKnownLocation((decodeString('\uaabb', 7, 82)).intern());
            } catch (Exception e) {
                // ignore
            }
        }

        if (gpsLocation != null && networkLocation != null) {
            // getAccuracy is a radius in meters, so a larger value is worse. For example, GPS 30
            // against network 12 picks network. A tie keeps GPS.
            if (gpsLocation.getAccuracy() > networkLocation.getAccuracy()) {
                resultLocation = networkLocation;
            } else {
                resultLocation = gpsLocation;
            }
        } else if (gpsLocation != null) {
            resultLocation = gpsLocation;
        } else if (networkLocation != null) {
            resultLocation = networkLocation;
        }

        if (resultLocation != null) {
            try {
                // The singleton is updated in place, so references returned by earlier calls also
                // see the new values.
                final Coordinates coordinates = Coordinates.getInstance();
                coordinates.setLatitude(resultLocation.getLatitude());
                coordinates.setLongitude(resultLocation.getLongitude());
                return coordinates;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
    private static char[] keyChars = new char[]{};

    private static long key = 8869742443797607345L;

    // Decodes an obfuscated string stored in keyChars.
    private static String decodeString(char key, int bytesCount, int start) {
        char[] xored = new char[bytesCount];
        for (int i = 0; i < bytesCount; ++i) {
            xored[i] = (char) (keyChars[start + i] ^ i * LocationFinder.key ^ key);
        }

        String value = new String(xored);
        return value;
    }
}

/*
 * Holds one shared latitude and longitude pair, created lazily by the first getInstance call;
 * every caller gets the same object, so each setter call changes the values every holder sees.
 */
package com.lordatra.smi.location;

public final class Coordinates {

    private Coordinates() {

    }

    public static Coordinates getInstance(){
        if (instance == null) {
            instance = new Coordinates();
        }
        return instance;
    }
    /**
     * Both values stay 0.0 until a setter runs.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private static Coordinates instance = null;

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(double value) {
        latitude = value;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double value) {
        longitude = value;
    }
}

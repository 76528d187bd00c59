package com.obterex.familyfarm360;

/**
 * Holds the Google Advertising ID for the engine (NFFUtils.getDeviceGAID). It stays null until a
 * tracking service fills it in; NFFUtils hands null on as "".
 */
public class TrackingServiceHandler {
    public static String google_adId = null;
}

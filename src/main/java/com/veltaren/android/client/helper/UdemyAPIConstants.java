package com.veltaren.android.client.helper;

public class UdemyAPIConstants {
    // Read on each request; the token is set at sign-in, blank when logged out.
    public static String bearerToken = "";
    /**
     * Mutable, so the base URL can be swapped between requests.
     */
    public static String apiBaseUrl = "http://127.0.0.1:8080";
}

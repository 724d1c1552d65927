package com.veltaren.android.client.helper;

public class UdemyAPIConstants {
    /** Set at sign-in; blank means logged out. */
    public static String bearerToken = "";
    /** The API base URL, read on every request. */
    public static String apiBaseUrl = "http://127.0.0.1:8080";
}

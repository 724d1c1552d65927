/*
 * WebViewClient with no overrides, so it keeps every default behaviour.
 */
package com.veltaren.android.util;

import android.webkit.WebViewClient;

public class GenericWebViewClient extends WebViewClient {
}

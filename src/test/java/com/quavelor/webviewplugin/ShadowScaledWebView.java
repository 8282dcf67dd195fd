package com.quavelor.webviewplugin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps the initial scale that a WebView is given, which Robolectric's own WebView drops.
 * Registered for every test in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowScaledWebView extends ShadowWebView {
    public int initialScale;

    @Implementation
    protected void setInitialScale(int scaleInPercent) {
        initialScale = scaleInPercent;
    }
}

/*
 * Tests ZFBrowser against a loopback HTTP server that serves PAGE at /offer on a port the system
 * picks. setUp builds a resumed activity, publishes it through UnityPlayer.currentActivity and
 * then creates the browser. ShowWebView fetches on another thread and posts the UI step, so each
 * test polls with await, idling the main looper, before reading the browser's webViewLayout and
 * webView fields. Results are read from the WebView shadow: the last loadDataWithBaseURL call and
 * the last loaded URL.
 */
package com.quavelor.webviewplugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ZFBrowserTest {
    /**
     * The euro sign checks that non-ASCII text survives the UTF-8 fetch, and the viewport tag
     * checks the rewrite.
     */
    private static final String PAGE = "<meta name=\"viewport\" content=\"width=device-width\"><p>offer \u20ac5</p>";

    private HttpServer server;
    private Activity activity;
    private ZFBrowser browser;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path has a handler, so any other path, such as /missing, gets a 404 answer.
        server.createContext("/offer", exchange -> {
            byte[] body = PAGE.getBytes(UTF_8);
            // Passing the body length as the response length sends a fixed Content-Length, so the
            // exact number of bytes must follow before close.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        browser = new ZFBrowser();
    }

    @After
    public void tearDown() {
        // A delay of 0 frees the port at once instead of waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Waits for the download thread and runs the UI step it posts. */
    private void awaitOverlay(Activity activity) throws InterruptedException {
        ViewGroup content = activity.findViewById(android.R.id.content);
        await(() -> content.getChildCount() > 0);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 400 times at 10 ms (about 4 s). On timeout it returns quietly and leaves the
        // failure to the assertions that follow.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ShadowWebView.LoadDataWithBaseURL loaded() {
        // Gives null until the WebView has had loadDataWithBaseURL called.
        return shadowOf(browser.webView).getLastLoadDataWithBaseURL();
    }

    @Test
    public void showWebViewFetchesPageWithViewportRewrittenIntoOverlay() throws Exception {
        browser.ShowWebView(url("/offer"), 0, 0, 100, 100);
        awaitOverlay(activity);

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(browser.webViewLayout, content.getChildAt(0));
        assertSame(browser.webView, browser.webViewLayout.getChildAt(2));
        assertEquals(url("/offer"), loaded().baseUrl);
        // Only the viewport content changes: "width=device-width" becomes "width=1024, height =
        // 1", and the rest of PAGE stays as served.
        assertEquals("<meta name=\"viewport\" content=\"width=1024, height = 1\"><p>offer \u20ac5</p>", loaded().data);
    }

    @Test
    public void failedFetchOrInvalidUrlStillShowsOverlayWithEmptyPage() throws Exception {
        // The 404 answer still yields an overlay, with an empty page.
        browser.ShowWebView(url("/missing"), 0, 0, 100, 100);
        awaitOverlay(activity);

        assertEquals("", loaded().data);

        RelativeLayout first = browser.webViewLayout;
        browser.ShowWebView("not a url", 0, 0, 100, 100);
        // The first overlay already satisfies awaitOverlay, so this waits for the field to be
        // replaced instead.
        await(() -> browser.webViewLayout != first);

        assertNotSame(first, browser.webViewLayout);
        assertEquals("", loaded().data);
    }

    @Test
    public void rectangleIsPlacedOnTurnedOverlayOfNonSquareScreen() throws Exception {
        // Robolectric's default screen is 320 x 470.
        browser.ShowWebView(url("/offer"), 10, 20, 300, 512);
        awaitOverlay(activity);

        // The 320 x 470 screen gets a 470 x 320 overlay turned 90 degrees about its centre. To
        // share the screen's centre (160, 235), it sits at x = (320 − 470) / 2 = −75 and y = (470
        // − 320) / 2 = 75. The rectangle arguments (10, 20, 300, 512) come back with x and y
        // swapped and width and height swapped.
        assertEquals(90f, browser.webViewLayout.getRotation(), 0f);
        assertEquals(-75f, browser.webViewLayout.getX(), 0f);
        assertEquals(75f, browser.webViewLayout.getY(), 0f);
        assertEquals(470, browser.webViewLayout.getLayoutParams().width);
        assertEquals(320, browser.webViewLayout.getLayoutParams().height);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) browser.webView.getLayoutParams();
        assertEquals(20, params.leftMargin);
        assertEquals(10, params.topMargin);
        assertEquals(512, params.width);
        assertEquals(300, params.height);
        assertEquals(50, ((ShadowScaledWebView) Shadow.extract(browser.webView)).initialScale);
    }

    @Test
    public void setActivityPutsOverlayOnThatActivity() throws Exception {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // The overlay must go on this activity, not on UnityPlayer.currentActivity, whose content
        // stays empty.
        browser.SetActivity(other);
        browser.ShowWebView(url("/offer"), 0, 0, 100, 100);
        awaitOverlay(other);

        assertSame(other.findViewById(android.R.id.content), browser.webViewLayout.getParent());
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void closeWebViewBlanksAndRemovesOverlayAndDoesNothingBeforeOne() throws Exception {
        // Closing before any ShowWebView must neither throw nor create an overlay.
        browser.CloseWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(browser.webViewLayout);

        browser.ShowWebView(url("/offer"), 0, 0, 100, 100);
        awaitOverlay(activity);
        RelativeLayout overlay = browser.webViewLayout;
        assertNotNull(overlay.getParent());
        browser.CloseWebView();
        // A second close in a row must not throw.
        browser.CloseWebView();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(overlay.getParent());
        assertEquals("about:blank", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void showingAgainReplacesOverlaySoCloseRemovesIt() throws Exception {
        browser.ShowWebView(url("/offer"), 0, 0, 100, 100);
        awaitOverlay(activity);
        RelativeLayout first = browser.webViewLayout;
        // Without replacement the first overlay would be left behind; a single child after the
        // second show means close removes all that is shown.
        browser.ShowWebView(url("/offer"), 0, 0, 100, 100);
        await(() -> browser.webViewLayout != first);

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        browser.CloseWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }
}

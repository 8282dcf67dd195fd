/*
 * Shows a downloaded web page as an overlay over the host activity's content. ShowWebView stores
 * the requested rectangle and starts the download. When the HTML arrives, the callback rewrites
 * its viewport text and, on the UI thread, builds a rotated layout holding two transparent views
 * and a WebView fitted to that rectangle. CloseWebView shares the layout and WebView fields,
 * blanks the page and removes the layout.
 */
package com.quavelor.webviewplugin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class ZFBrowser implements IDownloadHTMLPageTask {

    /**
     * Both stay null until a page is first shown; CloseWebView sets webViewLayout back to null but
     * leaves webView set.
     */
    WebView     webView         = null;
    RelativeLayout webViewLayout   = null;
    /**
     * Taken from the Unity player when the object is created; SetActivity replaces it, and the
     * callbacks use whichever activity is set when they run.
     */
    Activity  unityActivity  = UnityPlayer.currentActivity;

    String url;
    int     x, y, width, height;

    public void SetActivity(Activity activity) {
        unityActivity = activity;
    }

    public void ShowWebView(String url, int x, int y, int width, int height) {
        this.url    = url;
        this.x      = x;
        this.y      = y;
        this.width  = width;
        this.height = height;

        // Returns at once; the callback reads the fields stored above when the download ends, so a
        // second call made before then moves both overlays to the newer rectangle.
        new DownloadHTMLPageTask(this).execute(url);
    }

    @Override
    public void onDownloadHTMLPageTaskProcessFinish(String result) {
        int viewPortHeight = 1;
        // Each "device-width" in the page text becomes "1024, height = 1", so a viewport of
        // width=device-width turns into width=1024, height = 1.
        final String data = result.replace("device-width", "1024, height = " + viewPortHeight);

        // The callback arrives on the download thread, so the view work is posted to the UI
        // thread.
        unityActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // An overlay that is still shown is replaced, so CloseWebView can remove the new one.
                if (webViewLayout != null) {
                    webView.loadUrl("about:blank");
                    ((ViewGroup) webViewLayout.getParent()).removeView(webViewLayout);
                }
                webViewLayout = new RelativeLayout(unityActivity);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(WebView.LayoutParams.MATCH_PARENT, WebView.LayoutParams.MATCH_PARENT);
                webViewLayout.setLayoutParams(layoutParams);

                // The overlay goes into the activity's content frame, on top of the views already
                // there.
                ViewGroup rootLayout = unityActivity.getWindow().getDecorView().findViewById(android.R.id.content);

                rootLayout.addView(webViewLayout);

                Display display = unityActivity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int device_width = size.x;
                int device_height = size.y;

                // Turning the layout 90 degrees about its centre and sizing it device_height by
                // device_width makes it cover the screen: on a 1920x1080 display it is 1080 wide
                // and 1920 tall at x 420, y -420, so its centre is at 960, 540.
                webViewLayout.setRotation(90);
                webViewLayout.setX((device_width - device_height)/2);
                webViewLayout.setY((device_height - device_width)/2);
                // the parent may have replaced the params when the layout was added
                layoutParams = webViewLayout.getLayoutParams();
                layoutParams.width  = device_height;
                layoutParams.height = device_width;
                webViewLayout.setBackgroundColor(Color.TRANSPARENT);
                webViewLayout.requestLayout();

                webViewLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Returning false leaves the touch unconsumed.
                        return false;
                    }
                });

                // A transparent, full-size view turned back by -90 degrees at the layout's origin;
                // rightView is the same but shifted by device_width.
                View leftView = new View(unityActivity);
                leftView.setBackgroundColor(Color.TRANSPARENT);
                leftView.setX(0);
                leftView.setY(0);
                leftView.setRotation(-90);
                leftView.setLayoutParams(new ViewGroup.LayoutParams(WebView.LayoutParams.WRAP_CONTENT, WebView.LayoutParams.WRAP_CONTENT));
                leftView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return false;
                    }
                });
                ViewGroup.LayoutParams layoutParams_leftView = leftView.getLayoutParams();
                layoutParams_leftView.width  = device_width;
                layoutParams_leftView.height = device_height;
                webViewLayout.addView(leftView);

                View rightView = new View(unityActivity);
                rightView.setBackgroundColor(Color.TRANSPARENT);
                rightView.setX(device_width);
                rightView.setY(0);
                rightView.setRotation(-90);
                rightView.setLayoutParams(new ViewGroup.LayoutParams(WebView.LayoutParams.WRAP_CONTENT, WebView.LayoutParams.WRAP_CONTENT));
                rightView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return false;
                    }
                });
                ViewGroup.LayoutParams layoutParams_rightView = rightView.getLayoutParams();
                layoutParams_rightView.width  = device_width;
                layoutParams_rightView.height = device_height;
                webViewLayout.addView(rightView);

                webView = new WebView(unityActivity);
                webViewLayout.addView(webView);

                // The page width is fixed at 1024 above, and the view is height pixels across, so
                // height 512 gives a scale of 50 percent.
                int scaleFactor = (int)((float)(height) / 1024 * 100);
                webView.setInitialScale(scaleFactor);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                webView.loadDataWithBaseURL(url, data, "text/html", "utf-8", null);

                RelativeLayout.LayoutParams layoutParams_webView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Margins and size are given in the rotated frame, so after the turn the view
                // fills the requested screen rectangle: on a 1920-wide screen, x 100, y 50, width
                // 800 and height 600 give leftMargin 50, topMargin 1020 and a 600 by 800 view,
                // which appears at x 100 to 900, y 50 to 650.
                layoutParams_webView.leftMargin = y;
                layoutParams_webView.topMargin = device_width - width - x;
                layoutParams_webView.width  = height;
                layoutParams_webView.height = width;
                webView.setLayoutParams(layoutParams_webView);
            }
        });
    }

    /**
     * Posted to the UI thread behind any queued show; resetting webViewLayout makes later calls do
     * nothing.
     */
    public void CloseWebView() {
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webViewLayout != null) {
                    webView.loadUrl("about:blank");

                    ViewGroup viewGrup = (ViewGroup)(webViewLayout.getParent());
                    viewGrup.removeView(webViewLayout);
                    webViewLayout = null;
                }
            }
        });
    }
}

/*
 * Fetches a page body on a worker thread and hands it as one string to a delegate. doInBackground
 * opens the URL, reads the body character by character as UTF-8, disconnects, then calls the
 * delegate from its finally block. The callback therefore runs on the worker thread and receives
 * whatever text was read, which is empty if reading failed.
 */
package com.quavelor.webviewplugin;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHTMLPageTask extends AsyncTask<String, Integer, Void> {
    /**
     * May be null, in which case the text is only logged.
     */
    public IDownloadHTMLPageTask delegate = null;

    public DownloadHTMLPageTask(IDownloadHTMLPageTask asyncResponce) {
        delegate = asyncResponce;
    }

    @Override
    protected Void doInBackground(String... stringsUrls) {
        // Only the first argument is used, so execute needs at least one URL.
        String urlStr = stringsUrls[0];
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (Exception ex) {
            // the URL is not in a valid form
            System.out.println("The URL is not valid.");
            System.out.println(ex.getMessage());
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (Exception ex) {
            // could not open the connection
            Log.e("ZFBrowser", ex.toString());
        }
        StringBuilder sb = new StringBuilder();
        try {
            // The body is decoded as UTF-8, the encoding that the web view is given.
            Reader in = new InputStreamReader(new BufferedInputStream(conn.getInputStream()), "UTF-8");
            int result = in.read();
            while (result != -1) {
                sb.append((char) result);
                result = in.read();
            }
            in.close();
        } catch (Exception ex) {
            // there was a problem reading from the stream
            Log.e("ZFBrowser", ex.toString());
        } finally {
            if (conn != null)
                conn.disconnect();
            String responseStr = sb.toString();
            Log.v("Fuck", responseStr);
            if(delegate != null)
                delegate.onDownloadHTMLPageTaskProcessFinish(responseStr);
        }
        // The text reaches the caller only through the delegate, so the task result carries
        // nothing.
        return null;
    }
}

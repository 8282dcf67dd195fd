/*
 * Callback through which a finished page download delivers its text.
 */
package com.quavelor.webviewplugin;

interface IDownloadHTMLPageTask {
     void onDownloadHTMLPageTaskProcessFinish(String output);
}

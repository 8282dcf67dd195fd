/*
 * Runs the plug-ins inside Robolectric as a Unity scene would call them, and prints what they
 * produce instead of asserting it. Each test reads its input from JVM system properties: referrer,
 * page and rect, obb, options, video and subtitle. The @Before step builds a resumed Activity and
 * publishes it through UnityPlayer.currentActivity before any plug-in object is made. Plug-in work
 * that is posted to the main looper only runs when a test idles that looper, so each test idles it
 * before reading results.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quavelor.webviewplugin.ShadowScaledWebView;
import com.quavelor.webviewplugin.ZFBrowser;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import qualetec.mobilemediaplayer.MobileMediaPlayer;

/**
 * The start: does Unity's part under Robolectric and calls the plug-ins as Unity's scripts would.
 * Run one method at a time, e.g. mvn -q test -Dtest=UnityHostExample#referrer -Dreferrer=TEXT
 * (README lists the commands and properties).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void startUnity() {
        // Robolectric keeps android.util.Log output to itself unless given a stream, so the
        // plug-ins' log lines would not otherwise appear beside the printed values.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start, resume and visible, so it has a
        // content view for the overlay and is in the resumed state that the pause and resume step
        // in mediaPlayer starts from.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void referrer() {
        // setPackage limits delivery to this app's receivers. An unset referrer property sends an
        // empty string rather than no extra.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(activity.getPackageName())
                .putExtra("referrer", System.getProperty("referrer", "")));
        // Broadcast delivery is queued on the main looper, and idling runs it so the receiver has
        // stored the value before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The preferences file is named after the package, and a missing key prints null.
        print("stored INSTALL_REFERRER", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString("INSTALL_REFERRER", null));
    }

    @Test
    public void webView() throws Exception {
        // Four comma-separated integers, with spaces allowed around each, passed in order as
        // ShowWebView's four int arguments. Fewer than four parts throws
        // ArrayIndexOutOfBoundsException, and a part that is not a number throws
        // NumberFormatException.
        String[] rect = System.getProperty("rect", "0,0,320,240").split(",");
        ZFBrowser browser = new ZFBrowser();
        browser.ShowWebView(System.getProperty("page"), Integer.parseInt(rect[0].trim()), Integer.parseInt(rect[1].trim()),
                Integer.parseInt(rect[2].trim()), Integer.parseInt(rect[3].trim()));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The page is fetched off the main thread and the overlay is added by posted work, so this
        // polls up to 200 times at 25 ms (about 5 s), idling the looper each time.
        for (int i = 0; i < 200 && content.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Nothing appeared within the wait, for example because the fetch has not finished.
        if (content.getChildCount() == 0) {
            print("overlay", "none");
            return;
        }
        View overlay = content.getChildAt(0);
        print("overlay rotation", overlay.getRotation());
        print("overlay x, y", overlay.getX() + ", " + overlay.getY());
        print("overlay width, height", overlay.getLayoutParams().width + ", " + overlay.getLayoutParams().height);
        // Index 2 of the overlay is the WebView, as ZFBrowserTest also asserts.
        WebView webView = (WebView) ((ViewGroup) overlay).getChildAt(2);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        print("web view left, top margin", params.leftMargin + ", " + params.topMargin);
        print("web view width, height", params.width + ", " + params.height);
        // The cast works only while ShadowScaledWebView is the registered WebView shadow, since it
        // alone keeps the value passed to setInitialScale.
        print("web view initial scale", ((ShadowScaledWebView) Shadow.extract(webView)).initialScale);
        // The page reaches the WebView through loadDataWithBaseURL. If no such call was made,
        // these reads throw NullPointerException.
        print("web view base URL", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // Prints at most the first 200 characters; a shorter page is printed whole.
        print("web view HTML", html.substring(0, Math.min(200, html.length())));

        browser.CloseWebView();
        // Closing is posted to the main looper, so the looper is idled before the overlay's parent
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        print("overlay gone", overlay.getParent() == null);
        // ZFBrowserTest expects about:blank here after a close.
        print("web view shows", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void mediaPlayer() throws Exception {
        // The file is copied in as main expansion file version 1, main.1.<package>.obb in the
        // app's OBB folder. This is the name the expansion-file test in MobileMediaPlayerTest also
        // uses.
        String obb = System.getProperty("obb");
        if (obb != null) {
            // The external storage folder is registered first, as MobileMediaPlayerTest also does
            // before calling getObbDir.
            ShadowEnvironment.addExternalDir("external");
            File obbDir = activity.getObbDir();
            obbDir.mkdirs();
            Files.copy(new File(obb).toPath(), new File(obbDir, "main.1." + activity.getPackageName() + ".obb").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The player takes one option per line, so spaces become line breaks. For example,
        // -Doptions=":width=64 :height=48" becomes ":width=64\n:height=48". As a result, no option
        // value can contain a space.
        MobileMediaPlayer player = new MobileMediaPlayer(0, System.getProperty("options", "").replace(' ', '\n'));
        // The listener number is passed through; MobileMediaPlayerTest finds it in log lines of
        // the form "player N event X to listener M".
        player.exportSetMediaPlayerEventListener(1);
        player.exportSetDataSource(System.getProperty("video"));
        print("play", player.exportPlay());
        print("ready", player.exportIsReady());
        print("width, height", player.exportGetVideoWidth() + ", " + player.exportGetVideoHeight());
        print("playing", player.exportIsPlaying());
        print("duration", player.exportDuration());
        print("seekable", player.exportIsSeekable());
        player.exportSetVolume(50);
        print("volume", player.exportGetVolume());
        player.exportSetTime(1500);
        print("time", player.exportGetTime());
        player.exportSetPosition(0.25f);
        print("position", player.exportGetPosition());
        player.exportSetPlaybackRate(1.5f);
        print("rate", player.exportGetPlaybackRate());

        String subtitle = System.getProperty("subtitle");
        if (subtitle != null)
            print("subtitle file added", player.exportSetSubtitleFile(subtitle));
        int audioTracks = player.exportGetAudioTracksLength();
        print("audio tracks", audioTracks);
        for (int i = 0; i < audioTracks; i++)
            print("audio track " + player.exportGetAudioTrackId(i), player.exportGetAudioTrackName(i));
        // Selects the last listed track. With none listed nothing is chosen, and
        // MobileMediaPlayerTest expects the getter to give -1 until a track is set.
        if (audioTracks > 0)
            player.exportSetAudioTrack(player.exportGetAudioTrackId(audioTracks - 1));
        print("audio track", player.exportGetAudioTrack());
        int spuTracks = player.exportGetSpuTracksLength();
        print("subtitle tracks", spuTracks);
        for (int i = 0; i < spuTracks; i++)
            print("subtitle track " + player.exportGetSpuTrackId(i), player.exportGetSpuTrackName(i));
        if (spuTracks > 0)
            player.exportSetSpuTrack(player.exportGetSpuTrackId(spuTracks - 1));
        print("subtitle track", player.exportGetSpuTrack());

        // MobileMediaPlayerTest expects an app pause to stop playback, and a resume to restart it
        // only if it was playing before the pause.
        controller.pause();
        print("playing after the app pauses", player.exportIsPlaying());
        controller.resume();
        print("playing after the app resumes", player.exportIsPlaying());
        player.exportPause();
        print("playing after pause", player.exportIsPlaying());
        // The tests expect stop to leave the player released yet able to play again, while release
        // makes play return false for good.
        player.exportStop();
        print("released after stop", player.exportIsReleased());
        print("play after stop", player.exportPlay());
        print("playing", player.exportIsPlaying());
        player.exportRelease();
        print("released after release", player.exportIsReleased());
        print("play after release", player.exportPlay());
    }

    private static void print(String label, Object value) {
        System.out.println(label + ": " + value);
    }
}

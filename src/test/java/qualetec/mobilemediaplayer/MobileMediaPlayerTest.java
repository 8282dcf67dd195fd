/*
 * Tests MobileMediaPlayer, driven through the export calls that Unity makes, against the LibVLC
 * MediaPlayer shown in this document, which decodes nothing. Results come from return values and
 * from ShadowLog. Lines under the tag VLC are written by MediaPlayer.play as "opening <location>",
 * and lines under media_player_helper report events and texture matrices. Each test gets a fresh
 * resumed activity published through UnityPlayer.currentActivity, and an empty clip.mp4 in a
 * temporary folder.
 */
package qualetec.mobilemediaplayer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MobileMediaPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<Activity> controller;
    private File video;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = controller.get();
        // An empty file is enough, because MediaPlayer.play only checks that a local file exists.
        video = folder.newFile("clip.mp4");
    }

    private static List<String> logs(String tag) {
        // Keeps only the messages, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The location that LibVLC opened last. */
    private static String opened() {
        List<String> vlc = logs("VLC");
        // Uses the last VLC line with its "opening " prefix removed. If nothing was opened, the
        // list is empty and get throws IndexOutOfBoundsException.
        return vlc.get(vlc.size() - 1).replace("opening ", "");
    }

    private static MobileMediaPlayer playing(String options, String path) {
        MobileMediaPlayer player = new MobileMediaPlayer(0, options);
        player.exportSetDataSource(path);
        assertTrue(player.exportPlay());
        return player;
    }

    @Test
    public void newPlayerStartsLibVlcWithOptionsPerLineUnderItsNativeIndex() {
        // Options are split per line into ":width=64" and ":height=48", which MediaPlayer.play
        // reads to report a 64 x 48 layout. Index 5 and listener 9 appear in the expected log
        // line.
        MobileMediaPlayer player = new MobileMediaPlayer(5, ":width=64\n:height=48");
        player.exportSetMediaPlayerEventListener(9);
        player.exportSetDataSource(video.getPath());
        assertTrue(player.exportPlay());

        assertTrue(player.exportIsReady());
        assertEquals(64, player.exportGetVideoWidth());
        assertEquals(48, player.exportGetVideoHeight());
        assertTrue(logs("media_player_helper").contains("player 5 event Playing to listener 9"));
    }

    @Test
    public void dataSourcePassesPathsAndUrlsThroughAndCopiesAssetsToReusedTempFile() throws Exception {
        MobileMediaPlayer player = playing("", video.getPath());
        assertEquals(video.getPath(), opened());
        player.exportStop();
        // A non-file scheme counts as a network location, so play opens it without any existence
        // check.
        player.exportSetDataSource("http://127.0.0.1:9/live.mp4");
        player.exportPlay();
        assertEquals("http://127.0.0.1:9/live.mp4", opened());
        player.exportStop();

        // A bare name that is not a file is expected to be copied, content "intro clip bytes\n",
        // into a temporary file with another name.
        player.exportSetDataSource("intro.mp4");
        player.exportPlay();
        String copy = opened();
        assertNotEquals("intro.mp4", new File(copy).getName());
        assertEquals("intro clip bytes\n", new String(Files.readAllBytes(new File(copy).toPath()), UTF_8));
        player.exportStop();
        // Giving the copy's path back opens it as given, and the file must still exist.
        player.exportSetDataSource(copy);
        player.exportPlay();
        assertEquals(copy, opened());
        assertTrue(new File(copy).exists());
    }

    @Test
    public void dataSourceCopiesNameFoundInMainExpansionFile() throws Exception {
        ShadowEnvironment.addExternalDir("external");
        Activity activity = controller.get();
        File obbDir = activity.getObbDir();
        obbDir.mkdirs();
        byte[] data = "packed video".getBytes(UTF_8);
        // main.1.<package>.obb is the name APKExpansionSupport builds for main version 1 from
        // getObbDir and the package name.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obbDir, "main.1.com.renteria.bundle.obb")))) {
            ZipEntry entry = new ZipEntry("videos/packed.mp4");
            // getAssetFileDescriptor gives null for a compressed entry, so the entry is stored.
            // ZipOutputStream needs the size and CRC of a stored entry before putNextEntry.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
        }

        // "packed.mp4" is expected to match the entry "videos/packed.mp4" by name, without the
        // folder.
        playing("", "packed.mp4");

        assertEquals("packed video", new String(Files.readAllBytes(new File(opened()).toPath()), UTF_8));
    }

    @Test
    public void nameFoundNowhereIsOpenedAsGivenAndItsErrorReachesListener() {
        MobileMediaPlayer player = new MobileMediaPlayer(0, "");
        player.exportSetMediaPlayerEventListener(4);
        // Neither a file nor a known asset. MediaPlayer reports EncounteredError for a missing
        // local file, and the player must pass that on to listener 4.
        player.exportSetDataSource("/nowhere/lost.mp4");
        player.exportPlay();

        assertEquals("/nowhere/lost.mp4", opened());
        assertFalse(player.exportIsPlaying());
        assertTrue(logs("media_player_helper").contains("player 0 event EncounteredError to listener 4"));
    }

    @Test
    public void playPauseStopAndReleaseDriveThePlayer() {
        // With no data source set, play must return false.
        assertFalse(new MobileMediaPlayer(1, "").exportPlay());
        MobileMediaPlayer player = new MobileMediaPlayer(0, "");
        player.exportSetDataSource(video.getPath());
        assertTrue(player.exportPlay());
        assertTrue(player.exportIsPlaying());
        assertFalse(player.exportIsReleased());
        player.exportPause();
        assertFalse(player.exportIsPlaying());

        player.exportStop();
        assertTrue(player.exportIsReleased());
        assertTrue(player.exportPlay());
        assertTrue(player.exportIsPlaying());

        player.exportRelease();
        assertTrue(player.exportIsReleased());
        assertFalse(player.exportPlay());
        assertFalse(player.exportIsPlaying());
    }

    @Test
    public void playbackValuesAreSetAndReadBack() {
        MobileMediaPlayer player = playing("", video.getPath());
        player.exportSetVolume(35);
        // MediaPlayer stores these values as given. Duration is -1 because getLength always
        // returns -1, and a local file counts as seekable.
        player.exportSetTime(2500);
        player.exportSetPosition(0.75f);
        player.exportSetPlaybackRate(2f);

        assertEquals(35, player.exportGetVolume());
        assertEquals(2500, player.exportGetTime());
        assertEquals(0.75f, player.exportGetPosition(), 0f);
        assertEquals(2f, player.exportGetPlaybackRate(), 0f);
        assertEquals(-1, player.exportDuration());
        assertTrue(player.exportIsSeekable());
    }

    @Test
    public void audioAndSubtitleTracksAreListedAndSelected() throws Exception {
        File subtitle = folder.newFile("clip.srt");
        // The two paths, split at '#', become two audio tracks named by their last path segment.
        // No audio track is chosen until one is set, hence -1.
        MobileMediaPlayer player = playing(":input-slave=/media/dub.mp3#/media/commentary.mp3", video.getPath());
        assertEquals(0, player.exportGetSpuTracksLength());
        assertTrue(player.exportSetSubtitleFile(subtitle.getPath()));

        assertEquals(2, player.exportGetAudioTracksLength());
        assertEquals("commentary.mp3", player.exportGetAudioTrackName(1));
        assertEquals(-1, player.exportGetAudioTrack());
        player.exportSetAudioTrack(player.exportGetAudioTrackId(1));
        assertEquals(player.exportGetAudioTrackId(1), player.exportGetAudioTrack());
        assertEquals(1, player.exportGetSpuTracksLength());
        assertEquals("clip.srt", player.exportGetSpuTrackName(0));
        player.exportSetSpuTrack(player.exportGetSpuTrackId(0));
        assertEquals(player.exportGetSpuTrackId(0), player.exportGetSpuTrack());
    }

    @Test
    public void framesAfterFirstLayoutAreLatchedIntoUnityTexture() {
        MobileMediaPlayer player = new MobileMediaPlayer(0, ":width=32\n:height=16");
        // The texture is a private field, reached by reflection, so its frame callback can be sent
        // by hand.
        SurfaceTexture texture = ReflectionHelpers.getField(player, "mSurfaceTexture");
        player.exportSetDataSource(video.getPath());
        // This frame comes before play has reported any layout and must not count.
        player.onFrameAvailable(texture);
        player.exportPlay();
        assertFalse(player.exportFrameAvailable());

        player.onFrameAvailable(texture);
        assertTrue(player.exportFrameAvailable());
        player.exportUpdateSurfaceTexture();

        assertFalse(player.exportFrameAvailable());
        // The logged matrix is the 4 x 4 identity.
        assertTrue(logs("media_player_helper").contains("player 0 texture matrix 1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1"));
    }

    @Test
    public void eventsGoToNativeListenerWithBufferingKeptFirst() {
        MobileMediaPlayer player = playing("", video.getPath());
        player.exportSetMediaPlayerEventListener(12);
        // The event is passed straight to onEvent. The percentage must be kept before the event
        // goes to listener 12, which was set after play.
        player.onEvent(new MediaPlayer.Event(MediaPlayer.Event.Buffering, 42f));

        assertEquals(42f, player.exportGetBufferingPercentage(), 0f);
        assertTrue(logs("media_player_helper").contains("player 0 event Buffering to listener 12"));
    }

    @Test
    public void appPauseAndResumeKeepPlayStateAndDestroyReleases() {
        MobileMediaPlayer player = playing("", video.getPath());
        controller.pause();
        assertFalse(player.exportIsPlaying());
        controller.resume();
        assertTrue(player.exportIsPlaying());

        // After a user pause, the app pause and resume must leave the player paused.
        player.exportPause();
        controller.pause();
        controller.resume();
        assertFalse(player.exportIsPlaying());

        // Destroy must release the player, after which play fails.
        controller.stop().destroy();
        assertTrue(player.exportIsReleased());
        assertFalse(player.exportPlay());
    }
}

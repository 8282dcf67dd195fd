// Stand-in for LibVLC's MediaPlayer: it decodes and renders nothing. It keeps what it is told,
// answers from that and reports the events that a player reports for those calls.
package org.videolan.libvlc;

import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    public static class Event {
        public static final int Opening = 1;
        public static final int Buffering = 2;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int EndReached = 6;
        public static final int EncounteredError = 7;
        public static final int TimeChanged = 8;
        public static final int PositionChanged = 9;
        public static final int Vout = 10;
        public static final int ESAdded = 11;
        public static final int ESDeleted = 12;

        public final int type;
        private final float buffering;

        public Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Vout vout = new Vout();
    private final List<String> spuPaths = new ArrayList<>();
    private EventListener listener;
    private Media media;
    private boolean opened, playing, released;
    private int volume = 100, audioTrack = -1, spuTrack = -1;
    private long time;
    private float position, rate = 1f;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
        opened = false;
        spuPaths.clear();
    }

    /** Opens the media, or goes on with the one that is open and paused. */
    public void play() {
        if (media == null)
            return;
        if (opened) {
            playing = true;
            report(Event.Playing);
            return;
        }
        File file = media.localFile();
        Log.i("VLC", "opening " + (file != null ? file.getPath() : media.uri.toString()));
        report(Event.Opening);
        // Only a missing local file fails here, and a network location always plays. LibVLC
        // instead reports an error whenever it cannot open the location.
        if (file != null && !file.exists()) {
            report(Event.EncounteredError);
            return;
        }
        opened = playing = true;
        report(Event.Playing);
        List<String> width = media.optionValues("width"), height = media.optionValues("height");
        if (!width.isEmpty() && !height.isEmpty()) {
            int w = Integer.parseInt(width.get(0)), h = Integer.parseInt(height.get(0));
            // The layout size comes from the first ":width=" and ":height=" options, not from
            // decoded video.
            for (IVLCVout.Callback callback : new ArrayList<>(vout.callbacks))
                callback.onNewLayout(vout, w, h, w, h, 1, 1);
            report(Event.Vout);
        }
    }

    public void pause() {
        playing = false;
        report(Event.Paused);
    }

    public void stop() {
        opened = playing = false;
        report(Event.Stopped);
    }

    public void release() {
        released = true;
        opened = playing = false;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The length is known only after decoding: -1. */
    public long getLength() {
        // Always -1 here, unlike LibVLC, which gives the media's length in milliseconds once it is
        // known.
        return -1;
    }

    public boolean isSeekable() {
        return media != null && media.localFile() != null;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        // Any value is kept and 0 returned, unlike LibVLC, which returns -1 for a volume out of
        // range.
        return 0;
    }

    public int getVolume() {
        return volume;
    }

    public void setTime(long time) {
        this.time = time;
        report(Event.TimeChanged);
    }

    public long getTime() {
        return time;
    }

    public void setPosition(float position) {
        this.position = position;
        report(Event.PositionChanged);
    }

    public float getPosition() {
        return position;
    }

    public int setRate(float rate) {
        this.rate = rate;
        return 0;
    }

    public float getRate() {
        return rate;
    }

    /** The audio inputs that the media's ":input-slave=" options name; null when there are none. */
    public TrackDescription[] getAudioTracks() {
        // The list is built from option paths with ids counting from 1, not from the streams
        // LibVLC finds when decoding.
        return media == null ? null : tracks(media.optionValues("input-slave"));
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int id) {
        audioTrack = id;
        return true;
    }

    /** The subtitle files added with addSlave; null when there are none. */
    public TrackDescription[] getSpuTracks() {
        return tracks(spuPaths);
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int id) {
        spuTrack = id;
        return true;
    }

    public boolean addSlave(int type, String uri, boolean select) {
        if (media == null)
            return false;
        spuPaths.add(uri);
        if (select)
            spuTrack = spuPaths.size();
        report(Event.ESAdded);
        return true;
    }

    private static TrackDescription[] tracks(List<String> paths) {
        if (paths.isEmpty())
            return null;
        TrackDescription[] tracks = new TrackDescription[paths.size()];
        for (int i = 0; i < tracks.length; i++)
            tracks[i] = new TrackDescription(i + 1, Uri.parse(paths.get(i)).getLastPathSegment());
        return tracks;
    }

    private void report(int type) {
        // Events reach the listener at once on the calling thread, whereas LibVLC delivers them
        // later through its own event handling.
        if (listener != null)
            listener.onEvent(new Event(type, 0f));
    }

    private static class Vout implements IVLCVout {
        final List<Callback> callbacks = new ArrayList<>();

        /** Nothing is rendered, so the surface is not kept. */
        @Override
        public void setVideoSurface(Surface surface, SurfaceHolder surfaceHolder) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            for (Callback callback : new ArrayList<>(callbacks))
                callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            for (Callback callback : new ArrayList<>(callbacks))
                callback.onSurfacesDestroyed(this);
        }
    }
}

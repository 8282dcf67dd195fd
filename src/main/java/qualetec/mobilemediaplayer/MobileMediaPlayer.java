package qualetec.mobilemediaplayer;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Class for playing video and audio <br/>
 * Based on LibVLCAndroid library
 * <p/>
 */
public class MobileMediaPlayer implements Application.ActivityLifecycleCallbacks,
    MediaPlayer.EventListener,
    SurfaceTexture.OnFrameAvailableListener,
    IVLCVout.Callback {

  static {
    // Must run before any native method below is called; a missing library fails class loading,
    // not just a call.
    System.loadLibrary("media_player_helper");
  }

  private static final String LOG_TAG = "Unity";
  /**
   * The main libvlc object
   */
  private LibVLC mLibVLC = null;
  /**
   * The libvlc player object
   */
  private MediaPlayer mMediaPlayer = null;
  /**
   * Native Unity texture buffer
   */
  private SurfaceTexture mSurfaceTexture = null;
  private Surface mSurface = null;
  private SurfaceHolder mSurfaceHolder = null;
  /**
   * Read and written only under the lock on this.
   */
  private boolean mFrameAvailable = false;

  /**
   * Current media
   */
  private Media mMedia = null;
  /**
   * Is the libvlc player ready to show a video
   */
  private boolean mIsReady = false;
  /**
   * Current video resource
   */
  private Uri mVideoPath = null;

  /**
   * Non-null only while mVideoPath points at a copy of an asset or expansion file.
   */
  private File mVideoTempFile;

  /**
   * Cache for pause/play states
   */
  private boolean mPlayingStateCache = false;

  /**
   * Video sizes from the latest video layout
   */
  private int mVideoWidth = 0;
  private int mVideoHeight = 0;
  /**
   * Percentage of network buffering
   */
  private float mBufferingPercentage = 0.0f;

  /**
   * Transform matrix of the surface texture
   */
  private float[] mSurfaceTransformMatrix = null;

  /**
   * Pointer to a Unity surface texture
   */
  private int mSurfaceTexturePointer;
  /***
   * Index of this media player on the native side
   */
  private int mNativeIndex;
  /**
   * LibVLC options
   */
  private String[] mLibVLCOptions;

  /**
   * MediaPlayer event types
   */
  public enum MediaPlayerEvents {
    /**
     * Constants are passed as enum objects to onMediaPlayerEvent.
     */
    Opening,
    Buffering,
    TextureCreated,
    Playing,
    Paused,
    Stopped,
    EndReached,
    EncounteredError,
    TimeChanged,
    PositionChanged,
    SnapshotTaken,
    Vout,
    ESAdded,
    ESDeleted
  }


  /**
   * Options arrive as one string with one option per line. If LibVLC fails to init, no texture,
   * surface or matrix is created.
   */
  public MobileMediaPlayer(int nativeIndex, String libVLCOptions) {
    // Register lifecycle events callback
    UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(this);
    mNativeIndex = nativeIndex;
    // An empty string yields one empty entry; trailing empty lines are dropped.
    mLibVLCOptions = libVLCOptions.split("\n");
    if (initLibVLC()) {
      mSurfaceTexturePointer = genSurfaceTexturePointer(mNativeIndex);
      mSurfaceTexture = getSurfaceTexture(mSurfaceTexturePointer);
      mSurface = new Surface(mSurfaceTexture);
      // Every method is a no-op and lockCanvas, getSurfaceFrame and getSurface return null. Frames
      // reach the texture only through mSurface.
      mSurfaceHolder = new SurfaceHolder() {
        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
          return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean keepScreenOn) {
        }

        @Override
        public Canvas lockCanvas() {
          return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
          return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
          return null;
        }

        @Override
        public Surface getSurface() {
          return null;
        }
      };
      mSurfaceHolder.setKeepScreenOn(true);
      // Identity until the first frame, then overwritten on each update with the texture's
      // transform.
      mSurfaceTransformMatrix = new float[16];
      Matrix.setIdentityM(mSurfaceTransformMatrix, 0);
    }
  }

  /**
   * Application events callback
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  /**
   * Restores the state saved on pause; a player that was paused stays paused.
   */
  @Override
  public void onActivityResumed(Activity activity) {
    if (mMediaPlayer != null) {
      if (mPlayingStateCache) {
        mMediaPlayer.play();
      } else {
        mMediaPlayer.pause();
      }
    }
  }

  /**
   * isPlaying must be read before pause, or the cached state would always be false.
   */
  @Override
  public void onActivityPaused(Activity activity) {
    if (mMediaPlayer != null) {
      mPlayingStateCache = mMediaPlayer.isPlaying();
      mMediaPlayer.pause();
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  /**
   * Registered on the Application, so this fires when any of its activities is destroyed.
   */
  @Override
  public void onActivityDestroyed(Activity activity) {
    if (mMediaPlayer != null &&
        !mMediaPlayer.isReleased()) {
      exportRelease();
    }
  }

  /**
   * Initialize libvlc
   */
  private boolean initLibVLC() {
    try {
      mLibVLC = new LibVLC(UnityPlayer.currentActivity);
    } catch (Exception e) {
      Log.e(LOG_TAG, "Init LibVLC Error: " + e.toString());
      return false;
    }
    return true;
  }

  /***
   * Generate a Unity texture
   * @return Pointer to the generated texture
   */
  private native int genSurfaceTexturePointer(int index);

  private native void clearMediaPlayerTexture(int index);

  private native void setSurfaceTextureMatrix(int index, float[] transformMatrix);

  private native void onMediaPlayerEvent(int index, MediaPlayerEvents event);

  private native void setMediaPlayerEventListener(int index, int listenerHandler);

  /**
   * Return SurfaceTexture from pointer. When a new frame is available onFrameAvailable will be called
   *
   * @param pointer Pointer to a Unity texture
   * @return SurfaceTexture
   */
  private SurfaceTexture getSurfaceTexture(int pointer) {
    // The integer is used as the GL texture name the SurfaceTexture streams into.
    SurfaceTexture sTexture = new SurfaceTexture(pointer);
    sTexture.setOnFrameAvailableListener(this);
    return sTexture;
  }

  /***
   * Create MediaPlayer assigned to a SurfaceTexture/Surface
   * @param surface Surface of texture
   * @param surfaceHolder SurfaceHolder of Surface
   * @param videoPath Uri of video
   * @return Instance of MediaPlayer
   */
  private MediaPlayer createMediaPlayer(Surface surface, SurfaceHolder surfaceHolder, Uri videoPath) {
    MediaPlayer mediaPlayer = new MediaPlayer(mLibVLC);

    // Set player event listener to MediaPlayerEvent
    mediaPlayer.setEventListener(this);
    // Set surface and callback
    IVLCVout vout = mediaPlayer.getVLCVout();
    // The surface must be set before attachViews; the holder stub is only there to fill the second
    // argument.
    vout.setVideoSurface(surface, surfaceHolder);
    vout.addCallback(this);
    vout.attachViews();

    // Set media if has been set before
    if (videoPath != null) {
      Media media;
      // With a temp copy, the media is built from a plain filesystem path rather than a Uri.
      if(mVideoTempFile == null)
        media = new Media(mLibVLC, mVideoPath);
      else 
        media = new Media(mLibVLC, mVideoPath.getPath());
      
      // default Hardware decoding to false
      media.setHWDecoderEnabled(false, false);
      // Options are copied one by one onto the media. Any option containing "avcodec-hw" is not
      // passed on, and hardware decoding stays off either way.
      for (String libOption : mLibVLCOptions) {
        if(libOption.contains("avcodec-hw"))
          media.setHWDecoderEnabled(false, false);
        else
          media.addOption(libOption);
      }
      mediaPlayer.setMedia(media);
      // setMedia keeps its own reference, so the local one is released here.
      media.release();
    }
    return mediaPlayer;
  }

  /***
   * Updating Unity texture to actual texture buffer
   */
  public void exportUpdateSurfaceTexture() {
    // Must run on the thread that owns the GL context of the Unity texture, because updateTexImage
    // binds to that context. Clearing the flag under the lock means each signalled frame is
    // latched once; a frame that arrives during the update sets the flag again.
    synchronized (this) {
      if (mFrameAvailable) {
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mSurfaceTransformMatrix);
        setSurfaceTextureMatrix(mNativeIndex, mSurfaceTransformMatrix);
        mFrameAvailable = false;
      }
    }
  }


  /***
   * Get temp file for the videoPath video if the video is placed in the assets folder
   * or in the APK expansion file
   * @param videoPath Uri of video
   * @return Temp File
   */
  private File getAssetsTempFile(Uri videoPath) {

    Activity activity = UnityPlayer.currentActivity;

    AssetFileDescriptor tFileDescriptor = null;
    FileOutputStream out = null;
    FileInputStream in = null;

    File videoTempFile = null;

    try {
      // Only the last path segment is used, so folders in the path are ignored. openFd throws for
      // compressed assets, which leaves the descriptor null and falls through to the expansion
      // search.
      tFileDescriptor = activity.getAssets().openFd(videoPath.getLastPathSegment());
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    if (tFileDescriptor == null) {
      try {
        int versionCode = activity.getPackageManager()
            .getPackageInfo(activity.getPackageName(), 0).versionCode;
        // Only the main expansion file for the current version code is searched. The first entry
        // whose last segment matches wins.
        ZipResourceFile expansionZipFile = APKExpansionSupport.getAPKExpansionZipFile(activity, versionCode, 0);
        for (ZipResourceFile.ZipEntryRO zipEntry : expansionZipFile.getAllEntries()) {
          Uri entryUri = Uri.parse(zipEntry.mFileName);
          if (entryUri.getLastPathSegment().equals(videoPath.getLastPathSegment())) {
            tFileDescriptor = zipEntry.getAssetFileDescriptor();
            break;
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    if (tFileDescriptor != null) {
      // Example: "clips/intro.mp4" gives prefix "intro" and suffix ".mp4", and createTempFile adds
      // random digits between them. A name with no dot, such as "movie", gives prefix "movie" and
      // suffix ".movie", because lastIndexOf returns -1.
      String tempFileName = videoPath.getLastPathSegment().replaceFirst("[.][^.]+$", "");
      String tempFileNameExt =
          "." + videoPath.getLastPathSegment()
              .substring(videoPath.getLastPathSegment().lastIndexOf(".") + 1,
                  videoPath.getLastPathSegment().length());

      try {
        videoTempFile = File.createTempFile(tempFileName, tempFileNameExt);
        // The copy is deleted when the process exits, or earlier when exportSetDataSource switches
        // to another file.
        videoTempFile.deleteOnExit(); //Mark for deletion when the application finishes
        out = new FileOutputStream(videoTempFile);
        in = tFileDescriptor.createInputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
        in.close();
        out.close();
        tFileDescriptor.close();
      } catch (IOException ex) {
        Log.d(LOG_TAG, "Can't create temporary file for current assets video: " + ex.toString());
        ex.printStackTrace();
        if (videoTempFile != null)
          videoTempFile.delete();
        videoTempFile = null;
      }
    }
    // Null when the name is found neither in the assets nor in the expansion file, or when the copy
    // fails.
    return videoTempFile;
  }

  /***
   * Set video datasource. Required before play method.
   * @param path Uri path to video
   */
  public void exportSetDataSource(String path) {
    String tempFileName = "";
    mVideoPath = Uri.parse(path);

    if (mVideoTempFile != null) {
      tempFileName = mVideoTempFile.getAbsolutePath();
      tempFileName = tempFileName.substring(tempFileName.lastIndexOf("/") + 1);
    }

    // If the caller passes back the path of the current temp copy, that copy is reused. Any other
    // name drops the old copy and searches assets again. When nothing is found, the parsed path is
    // kept unchanged, so ordinary file or network URIs pass straight through.
    if (!mVideoPath.getLastPathSegment().equals(tempFileName)) {
      if (mVideoTempFile != null) {
        mVideoTempFile.delete();
        mVideoTempFile = null;
      }
      mVideoTempFile = getAssetsTempFile(mVideoPath);
      if (mVideoTempFile != null)
        mVideoPath = Uri.parse(mVideoTempFile.getAbsolutePath());
    } else {
      mVideoPath = Uri.parse(mVideoTempFile.getAbsolutePath());
    }
  }

  /**
   * Start playing the current media
   * return false if the media fails to begin playing
   *
   * @returns true if video playing
   */
  public boolean exportPlay() {
    // After exportStop the texture and player are null, so they are rebuilt here. Returns false
    // when LibVLC failed to init or was released, or when no path is set. true only means play was
    // requested; start is reported later through onEvent.
    if (mLibVLC != null) {
      if (mSurfaceTexture == null) {
        // Generating Unity TextureBuffer if it's not released.
        mSurfaceTexturePointer = genSurfaceTexturePointer(mNativeIndex);
        mSurfaceTexture = getSurfaceTexture(mSurfaceTexturePointer);
        mSurface = new Surface(mSurfaceTexture);
        mSurfaceHolder = new SurfaceHolder() {
          @Override
          public void addCallback(Callback callback) {
          }

          @Override
          public void removeCallback(Callback callback) {
          }

          @Override
          public boolean isCreating() {
            return false;
          }

          @Override
          public void setType(int type) {
          }

          @Override
          public void setFixedSize(int width, int height) {
          }

          @Override
          public void setSizeFromLayout() {
          }

          @Override
          public void setFormat(int format) {
          }

          @Override
          public void setKeepScreenOn(boolean keepScreenOn) {
          }

          @Override
          public Canvas lockCanvas() {
            return null;
          }

          @Override
          public Canvas lockCanvas(Rect dirty) {
            return null;
          }

          @Override
          public void unlockCanvasAndPost(Canvas canvas) {
          }

          @Override
          public Rect getSurfaceFrame() {
            return null;
          }

          @Override
          public Surface getSurface() {
            return null;
          }
        };
        mSurfaceHolder.setKeepScreenOn(true);
      }
      if (mMediaPlayer == null) {
        // Creating MediaPlayer if it's not released.
        mMediaPlayer = createMediaPlayer(mSurface, mSurfaceHolder, mVideoPath);
      }
      // Starting video
      if (mVideoPath != null && !mVideoPath.equals(Uri.EMPTY)) {
        mMediaPlayer.play();
        return true;
      }
    }
    return false;
  }

  /**
   * Pause the current media
   */
  public void exportPause() {
    if (mLibVLC != null && mMediaPlayer != null) {
      mMediaPlayer.pause();
    }
  }

  /***
   * Stop MediaPlayer and free used resources
   */
  public void exportStop() {
    // Order matters: stop, then unhook the vout callback and detach views before release, then
    // free the texture and surface. mVideoPath and the temp file are kept, so exportPlay can
    // restart the same media.
    if (mLibVLC != null) {
      if (mMediaPlayer != null) {
        mMediaPlayer.stop();
        mMediaPlayer.getVLCVout().removeCallback(this);
        mMediaPlayer.getVLCVout().detachViews();
        mMediaPlayer.release();
        mMediaPlayer = null;
      }
      if (mSurfaceTexture != null) {
        mSurfaceTexture.release();
        mSurfaceTexture = null;
      }
      if (mSurface != null) {
        mSurface.release();
        mSurface = null;
      }

      // Reset so that exportIsReady and exportFrameAvailable stay false until the next
      // onNewLayout.
      mVideoHeight = 0;
      mVideoWidth = 0;
      mFrameAvailable = false;
      mIsReady = false;
    }
  }

  /**
   * Stop MediaPlayer and free all used resources
   */
  public void exportRelease() {
    // After this mLibVLC is null, and every method guarded by it does nothing. exportPlay then
    // always returns false, so the instance cannot be reused.
    UnityPlayer.currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
    if (mLibVLC != null) {
      exportStop();
      mSurfaceHolder = null;
      mLibVLC.release();
      mLibVLC = null;
    }
  }

  /**
   * Return the associated Media's duration in milliseconds.
   *
   * @return The Media's duration.
   */
  public long exportDuration() {
    return mMediaPlayer != null ? mMediaPlayer.getLength() : 0;
  }

  /**
   * Set media volume
   *
   * @param volume value
   */
  public void exportSetVolume(int volume) {
    if (mMediaPlayer != null)
      mMediaPlayer.setVolume(volume);
  }

  /**
   * Get media volume
   *
   * @return volume value
   */
  public int exportGetVolume() {
    return mMediaPlayer != null ? mMediaPlayer.getVolume() : 0;
  }

  /**
   * Get the number of available audio tracks
   *
   * @return The number of audio tracks available
   */
  public int exportGetAudioTracksLength() {
    if (mMediaPlayer != null) {
      // The track list can be null when there are no tracks; that case counts as 0.
      MediaPlayer.TrackDescription[] tTrack = mMediaPlayer.getAudioTracks();
      if (tTrack != null) {
        return tTrack.length;
      }
    }
    return 0;
  }

  /**
   * Get the audio track id
   *
   * @param index Index of the audio track
   * @return Audio track id
   */
  public int exportGetAudioTrackId(int index) {
    // index must be below exportGetAudioTracksLength(); otherwise the array access throws.
    return mMediaPlayer != null ? mMediaPlayer.getAudioTracks()[index].id : 0;
  }

  /**
   * Get the audio track name
   *
   * @param index Index of the audio track
   * @return Audio track name
   */
  public String exportGetAudioTrackName(int index) {
    return mMediaPlayer != null ? mMediaPlayer.getAudioTracks()[index].name : "";
  }

  /**
   * Get current audio track id
   *
   * @return Current audio track id
   */
  public int exportGetAudioTrack() {
    return mMediaPlayer != null ? mMediaPlayer.getAudioTrack() : 0;
  }

  /**
   * Set new audio track id
   *
   * @param id Audio track id
   */
  public void exportSetAudioTrack(int id) {
    if (mMediaPlayer != null)
      mMediaPlayer.setAudioTrack(id);
  }

  /**
   * Get the number of available subtitles
   *
   * @return The number of available subtitles
   */
  public int exportGetSpuTracksLength() {
    if (mMediaPlayer != null) {
      MediaPlayer.TrackDescription[] tTrack = mMediaPlayer.getSpuTracks();
      if (tTrack != null) {
        return tTrack.length;
      }
    }
    return 0;
  }

  /**
   * Get the subtitle id
   *
   * @param index Index of the subtitle
   * @return Subtitle id
   */
  public int exportGetSpuTrackId(int index) {
    // index must be below exportGetSpuTracksLength(); otherwise the array access throws.
    return mMediaPlayer != null ? mMediaPlayer.getSpuTracks()[index].id : 0;
  }

  /**
   * Get the subtitle name
   *
   * @param index Index of the subtitle
   * @return Subtitle name
   */
  public String exportGetSpuTrackName(int index) {
    return mMediaPlayer != null ? mMediaPlayer.getSpuTracks()[index].name : "";
  }

  /**
   * Get the current subtitle id
   *
   * @return Current subtitle id
   */
  public int exportGetSpuTrack() {
    return mMediaPlayer != null ? mMediaPlayer.getSpuTrack() : 0;
  }

  /**
   * Set new subtiles id
   *
   * @param id Subtitle id
   */
  public void exportSetSpuTrack(int id) {
    if (mMediaPlayer != null)
      mMediaPlayer.setSpuTrack(id);
  }

  /**
   * Add a subtitle file to the current media
   *
   * @param filePath Path to subtitle file
   * @return is operation succeed
   */
  public boolean exportSetSubtitleFile(String filePath) {
    // Returns false when there is no player.
    return mMediaPlayer != null ? mMediaPlayer.addSlave(Media.Slave.Type.Subtitle, filePath, false) : false;
  }

  /**
   * Set time position of the video
   *
   * @param time Time position as long type
   */
  public void exportSetTime(long time) {
    if (mMediaPlayer != null)
      mMediaPlayer.setTime(time);
  }

  /**
   * Get the time position of the video
   *
   * @return Time position as long type
   */
  public long exportGetTime() {
    return mMediaPlayer != null ? mMediaPlayer.getTime() : 0;
  }

  /**
   * Set position of the video
   *
   * @param position Position as float type (between 0 and 1)
   */
  public void exportSetPosition(float position) {
    if (mMediaPlayer != null)
      mMediaPlayer.setPosition(position);
  }

  /**
   * Get the position of the video
   *
   * @return position as float type (between 0 and 1)
   */
  public float exportGetPosition() {
    return mMediaPlayer != null ? mMediaPlayer.getPosition() : 0;
  }

  /**
   * Is the current video playing
   *
   * @return boolean value
   */
  public boolean exportIsPlaying() {
    return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
  }

  /**
   * Check that the new texture frame is available and ready for rendering
   *
   * @return boolean value
   */
  public boolean exportFrameAvailable() {
    return mMediaPlayer != null ? mFrameAvailable : false;
  }

  /**
   * Check that the video layout has been received
   *
   * @return boolean value
   */
  public boolean exportIsReady() {
    return mMediaPlayer != null ? mIsReady : false;
  }

  /**
   * Is the video seekable
   *
   * @return boolean value
   */
  public boolean exportIsSeekable() {
    return mMediaPlayer != null ? mMediaPlayer.isSeekable() : false;
  }

  /**
   * Is MediaPlayer has been released
   *
   * @return boolean value
   */
  public boolean exportIsReleased() {
    // A missing player is reported as released.
    return mMediaPlayer != null ? mMediaPlayer.isReleased() : true;
  }

  /**
   * Set playback rate
   *
   * @param speed Playback speed (1.0 - default)
   */
  public void exportSetPlaybackRate(float speed) {
    if (mMediaPlayer != null)
      mMediaPlayer.setRate(speed);
  }

  /**
   * Get playback rate
   *
   * @return Playback speed (1.0 - default)
   */
  public float exportGetPlaybackRate() {
    return mMediaPlayer != null ? mMediaPlayer.getRate() : 0;
  }

  /**
   * Get playback video width
   *
   * @return Video width in pixels
   */
  public int exportGetVideoWidth() {
    return mMediaPlayer != null ? mVideoWidth : 0;
  }

  /**
   * Get playback buffering percentage as float.
   *
   * @return buffering percentage
   */
  public float exportGetBufferingPercentage() {
    return mMediaPlayer != null ? mBufferingPercentage : 0f;
  }

  /**
   * Get playback video height
   *
   * @return VideoHeight in pixels
   */
  public int exportGetVideoHeight() {
    return mMediaPlayer != null ? mVideoHeight : 0;
  }

  /***
   * Set media player event listener
   * @param listenerHandler Pointer to listener handler method
   */
  public void exportSetMediaPlayerEventListener(int listenerHandler) {
    setMediaPlayerEventListener(mNativeIndex, listenerHandler);
  }

  /**
   * Can be called on any thread, hence the lock shared with exportUpdateSurfaceTexture. Frames
   * that arrive before the first layout (mIsReady false) are ignored, so the texture is never
   * latched before the video size is known.
   */
  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    synchronized (this) {
      if(mIsReady)
        mFrameAvailable = true;
    }
  }

  /**
   * Only the buffer size is kept; the visible size and sample aspect ratio are ignored. This is
   * the point where frames start being accepted.
   */
  @Override
  public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
    mVideoWidth = width;
    mVideoHeight = height;
    mIsReady = true;
  }

  @Override
  public void onSurfacesCreated(IVLCVout ivlcVout) {
    
  }

  @Override
  public void onSurfacesDestroyed(IVLCVout ivlcVout) {
    
  }

  /**
   * Media player events handler
   */
  @Override
  public void onEvent(MediaPlayer.Event mediaEvent) {
    // Only these libVLC event types are forwarded. TextureCreated and SnapshotTaken are never sent
    // from this class, and any other event type is dropped silently.
    switch (mediaEvent.type) {
      case MediaPlayer.Event.Opening:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.Opening);
        break;
      case MediaPlayer.Event.Buffering:
        // The percentage is stored before notifying, so a native handler that calls
        // exportGetBufferingPercentage sees the new value.
        mBufferingPercentage = mediaEvent.getBuffering();
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.Buffering);
        break;
      case MediaPlayer.Event.Playing:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.Playing);
        break;
      case MediaPlayer.Event.Paused:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.Paused);
        break;
      case MediaPlayer.Event.Stopped:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.Stopped);
        break;
      case MediaPlayer.Event.EndReached:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.EndReached);
        break;
      case MediaPlayer.Event.EncounteredError:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.EncounteredError);
        break;
      case MediaPlayer.Event.TimeChanged:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.TimeChanged);
        break;
      case MediaPlayer.Event.PositionChanged:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.PositionChanged);
        break;
      case MediaPlayer.Event.Vout:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.Vout);
        break;
      case MediaPlayer.Event.ESAdded:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.ESAdded);
        break;
      case MediaPlayer.Event.ESDeleted:
        onMediaPlayerEvent(mNativeIndex, MediaPlayerEvents.ESDeleted);
        break;
    }
  }

}

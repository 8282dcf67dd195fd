// Stand-in for LibVLC's video output interface, as MediaPlayer.getVLCVout() hands it out.
package org.videolan.libvlc;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Declares video surface attachment calls plus layout and surface callbacks.
 */
public interface IVLCVout {
    interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoSurface(Surface surface, SurfaceHolder surfaceHolder);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void attachViews();

    void detachViews();
}

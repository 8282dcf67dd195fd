// Stand-in for LibVLC's engine object: it loads no native engine and only stands for its lifetime.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    public LibVLC(Context context) {
    }

    public void release() {
    }
}

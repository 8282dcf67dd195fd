// Stand-in for LibVLC's engine object: it loads no native engine and only stands for its lifetime.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    final Context context;

    public LibVLC(Context context) {
        this.context = context;
    }

    public void release() {
    }
}
